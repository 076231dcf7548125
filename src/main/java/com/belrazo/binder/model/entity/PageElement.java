package com.belrazo.binder.model.entity;

/**
 * A page of a file as a viewer draws it.
 */
public class PageElement extends Attachment {
}
