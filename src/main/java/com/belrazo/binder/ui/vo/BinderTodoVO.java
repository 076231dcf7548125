package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChatSession;

import org.parceler.Parcel;

/**
 * A todo handed to a screen (argument "BinderTodoVO"), by its binder and id.
 */
@Parcel
public class BinderTodoVO {
    String binderId;
    String todoId;

    public void setTodo(ChatSession todo) {
        binderId = todo.getBinderId();
        todoId = todo.getId();
    }

    public ChatSession getTodo() {
        ChatSession todo = new ChatSession();
        todo.setBinderId(binderId);
        todo.setId(todoId);
        return todo;
    }
}
