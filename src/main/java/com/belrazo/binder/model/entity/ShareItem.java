package com.belrazo.binder.model.entity;

/**
 * An item of a binder shared in a meet.
 */
public class ShareItem extends BaseEntity {
}
