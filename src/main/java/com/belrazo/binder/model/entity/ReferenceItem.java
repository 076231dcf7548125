package com.belrazo.binder.model.entity;

/**
 * A file or page that a flow's attachment refers to.
 */
public class ReferenceItem extends BaseEntity {
}
