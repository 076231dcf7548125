package com.belrazo.binder.ui.bbcode;

/**
 * A link in rich text.
 */
public class BBCodeLink {
}
