package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.ChatSession;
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
    /** Told when a todo's detail opened from here asks to close; the details close themselves, so it is not kept. */
    public void setListener(TodoController.TodoDetailActionListener listener) {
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

    /** Opens the todo's details, through the binder screen (event OPEN_CHAT_SESSION). */
    @Override
    protected void onItemClick(DataNode item) {
        ChatSession todo = new ChatSession();
        todo.setBinderId(((ChatItemVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).getBinder()
                .getBinderId());
        todo.setId(item.getString("id"));
        BinderEventBus.getInstance().post(new BinderEvent(todo, BinderEvent.OPEN_CHAT_SESSION));
    }
}
