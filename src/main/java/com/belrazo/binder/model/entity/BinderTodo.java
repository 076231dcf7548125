package com.belrazo.binder.model.entity;

/**
 * A todo of a binder, as the chat's cards see it.
 */
public class BinderTodo extends ImageEntity {

    public boolean isCompleted() {
        // A missing "is_completed" reads as the store's boolean default.
        return getBooleanProperty("is_completed");
    }
}
