package com.belrazo.binder.model.entity;

/**
 * A workflow item of a binder.
 */
public class BinderFlow extends ImageEntity {
}
