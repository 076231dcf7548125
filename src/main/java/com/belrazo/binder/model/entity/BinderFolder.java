package com.belrazo.binder.model.entity;

/**
 * A folder of a binder, as a flow's attachment.
 */
public class BinderFolder extends BinderEntity {
}
