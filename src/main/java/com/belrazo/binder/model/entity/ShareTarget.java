package com.belrazo.binder.model.entity;

/**
 * Where a shared item goes.
 */
public class ShareTarget extends BaseEntity {
}
