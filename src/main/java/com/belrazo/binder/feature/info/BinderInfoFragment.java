/*
 * Shows a binder's name, then its description, then one bullet per member, as plain text in a
 * single padded TextView.
 */
package com.belrazo.binder.feature.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.util.DisplayNameUtils;

/**
 * A binder's details (argument "binderId"): its name, description and members.
 */
public class BinderInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The object gets only the id from the arguments; the name, description and members come
        // from its own getters.
        BinderObject binder = new BinderObject();
        binder.setObjectId(getArguments().getString("binderId"));
        StringBuilder text = new StringBuilder(String.valueOf(binder.getName()));
        // A binder without a description skips that line.
        if (binder.getDescription() != null) {
            text.append("\n").append(binder.getDescription());
        }
        for (Actor member : binder.getMembers()) {
            // Each member goes on its own line, shown as a bullet and a display name.
            text.append("\n• ").append(DisplayNameUtils.getDisplayName(member));
        }
        TextView view = new TextView(getActivity());
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        return view;
    }
}
