/*
 * Empty abstract base type with no members, holding neither state nor behavior.
 */
package com.belrazo.binder.ui.util;

public abstract class BaseUtils {
}
