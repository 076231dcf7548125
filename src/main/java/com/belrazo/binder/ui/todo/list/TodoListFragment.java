package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.sdk.chat.controller.TodoController;

import org.parceler.Parcels;

import java.util.List;

/**
 * A binder's todos by name (its items listed under "todos").
 */
public class TodoListFragment extends ItemListFragment<DataNode> {
    private TodoController.TodoDetailActionListener listener;

    /** Told when a todo's detail opened from here asks to close. */
    public void setListener(TodoController.TodoDetailActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<DataNode> loadItems() {
        ChatItemVo vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        return list(vo.getBinder().getBinderId(), "", "todos");
    }

    @Override
    protected String getName(DataNode todo) {
        return todo.getString("name");
    }
}
