package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.todo.detail.view.TodoDetailFragment;

/**
 * A todo opened from a binder's conversation (argument "BinderTodoVO"): its details.
 */
public class FlowTodoFragment extends TodoDetailFragment {
    public static final int REQUEST_CODE = 140;
}
