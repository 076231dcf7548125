package com.belrazo.binder.model.entity;

/**
 * A page of a binder's file, as a flow's attachment.
 */
public class BinderPage extends Attachment {
}
