/*
 * Tests whether a string is null or has no characters.
 */
package com.belrazo.binder.ui.util;

/**
 * String checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
