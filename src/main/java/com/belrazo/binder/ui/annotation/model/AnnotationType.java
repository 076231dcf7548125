package com.belrazo.binder.ui.annotation.model;

/**
 * The kinds of annotation on a shared page.
 */
public enum AnnotationType {
    /**
     * Adding a kind at the end keeps the ordinals of these unchanged.
     */
    Signature, Text, AudioBubble
}
