package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.common.framework.R;

/**
 * The binder screen's Todo tab: the binder's todo list (in todo_list_container), which is its delegate.
 */
public class TodoTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container gets the id that the child list is added to and looked up by, so
        // getDelegate finds it there.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(R.id.todo_list_container);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After a configuration change the child manager restores the list on its own, so adding
        // one again would put a second list in the container.
        if (getChildFragmentManager().findFragmentById(R.id.todo_list_container) == null) {
            TodoListFragment list = new TodoListFragment();
            // The list reads "UserBinderVO" from these arguments.
            list.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.todo_list_container, list).commit();
        }
    }

    /** The todo list, once it is in place; null before. */
    public TodoListFragment getDelegate() {
        // commit() runs later, so this is still null right after onViewCreated until the
        // transaction has executed.
        return (TodoListFragment) getChildFragmentManager().findFragmentById(R.id.todo_list_container);
    }
}
