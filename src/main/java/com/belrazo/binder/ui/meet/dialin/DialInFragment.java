/*
 * Builds the dial-in panel as a single TextView with no layout file. The meet's id from
 * MeetManager is used twice: once as the key under which the SDK store holds the "dial_in_number"
 * property, and once as the id the user enters.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;

/**
 * How to join the meet's audio by phone: the number to dial and the meet's id.
 */
public class DialInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched once so both format arguments read from the same MeetManager.
        MeetManager meet = MeetManager.getInstance();
        TextView text = new TextView(getActivity());
        text.setText(getString(R.string.Dial_x_and_enter_y, BinderClient.getSdk().getStore()
                .getStringProperty(meet.getMeetId(), "", "dial_in_number"), meet.getMeetId()));
        return text;
    }
}
