package com.belrazo.binder.ui.todo.detail.view;

import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;

/**
 * A todo's details as the binder screen opens them (arguments "binder_id" and "todo_id").
 */
public class TodoDetailFragment extends TodoDetailsFragment {
}
