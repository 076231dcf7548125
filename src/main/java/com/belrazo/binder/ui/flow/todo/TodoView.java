package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.ui.flow.FlowView;

public interface TodoView extends FlowView {
    void bindTodo(ChatSession todo);

    void refreshAttachments();

    void setMove(boolean isMove);

    void onCopied();

    void openBinder(String binderId);

    void onMoved();

    void onDeleted();
}
