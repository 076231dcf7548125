package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.sdk.chat.controller.TodoController;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's todos by name (its items listed under "todos").
 */
public class TodoListFragment extends ItemListFragment<ChatSession> {
    private TodoController.TodoDetailActionListener listener;

    /** Told when a todo's detail opened from here asks to close. */
    public void setListener(TodoController.TodoDetailActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<ChatSession> loadItems() {
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        String binderId = vo.getBinder().getBinderId();
        List<ChatSession> todos = new ArrayList<>();
        for (String id : listIds(binderId, "", "todos")) {
            ChatSession todo = new ChatSession();
            todo.setBinderId(binderId);
            todo.setId(id);
            todos.add(todo);
        }
        return todos;
    }

    @Override
    protected String getName(ChatSession todo) {
        return todo.getName();
    }
}
