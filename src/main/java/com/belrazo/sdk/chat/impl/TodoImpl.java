package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.ImageEntity;

/**
 * A todo as the SDK hands it to a host app.
 */
public class TodoImpl {
    private final ImageEntity todo;

    public TodoImpl(ImageEntity todo) {
        // Keeps the given entity itself, not a copy.
        this.todo = todo;
    }
}
