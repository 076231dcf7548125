package com.belrazo.binder.ui.annotation.model;

/**
 * An annotation drawn on a shared page.
 */
public class AnnotationItem {
}
