/*
 * Builds one selectable TextView in code and fills the Email_to_binder string with the address
 * taken from its arguments.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * The address that mails content into the binder (argument "binder_email"), selectable to copy.
 */
public class BinderEmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setId(R.id.tv_binder_email);
        text.setTextIsSelectable(true);
        text.setPadding(32, 32, 32, 32);
        // Arguments must be set before the view is created, or getArguments() is null. A missing
        // key passes null into the format.
        text.setText(getString(R.string.Email_to_binder, getArguments().getString("binder_email")));
        return text;
    }
}
