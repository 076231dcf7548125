package com.belrazo.binder.model.entity;

/**
 * A todo as the chat's cards see it.
 */
public interface BinderTodo {

    boolean isCompleted();
}
