package com.belrazo.binder.ui.todo.detail.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ImageEntity;

/**
 * A todo's details: its name (arguments "binder_id" and "todo_id").
 */
public class TodoDetailFragment extends Fragment {

    /** The item the arguments name. */
    protected ImageEntity getItem() {
        ImageEntity todo = new ImageEntity();
        todo.setBinderId(getArguments().getString("binder_id"));
        todo.setId(getArguments().getString("todo_id"));
        return todo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView name = new TextView(getActivity());
        name.setId(android.R.id.title);
        name.setText(getItem().getName());
        return name;
    }
}
