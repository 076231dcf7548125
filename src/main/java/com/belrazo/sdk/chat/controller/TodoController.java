package com.belrazo.sdk.chat.controller;

/**
 * A host app's hooks on todos.
 */
public interface TodoController {

    /** Told when a todo's detail asks to close. */
    interface TodoDetailActionListener {
        void onClose();
    }
}
