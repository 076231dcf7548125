package com.belrazo.binder.model.entity;

/**
 * A todo of a binder, as the chat and the binder screen hand it on.
 */
public class ChatSession extends BinderTodo {
}
