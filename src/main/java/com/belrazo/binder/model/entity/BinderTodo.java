package com.belrazo.binder.model.entity;

/**
 * A todo of a binder.
 */
public class BinderTodo extends ImageEntity {
}
