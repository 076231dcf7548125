package com.belrazo.binder.core.addfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ScrollView;

import com.belrazo.common.framework.R;

/**
 * The add panel (add a file, a photo, a todo...): one button per add action; a tap hands the action's code to
 * the host with the panel's arguments ("REQUEST_FROM"...).
 */
public class PendingStore extends Fragment {
    /** The code of the "More" action. */
    private static final int MORE = 500;
    /**
     * Not kept across recreation. setHost must set it again before a tap, or the tap finds it
     * null.
     */
    private Listener host;

    /** Takes an add-menu action: its code, the view tapped and the menu's arguments ("REQUEST_FROM"...). */
    public interface Listener {
        void onAction(View.OnClickListener clickListener, int actionCode, View view, Bundle args);
    }

    /** withMore: the panel offers "More" too. */
    public static PendingStore newInstance(Listener host, String binderId, boolean withMore) {
        PendingStore panel = new PendingStore();
        panel.host = host;
        Bundle args = new Bundle();
        args.putString("binderId", binderId);
        args.putBoolean("withMore", withMore);
        panel.setArguments(args);
        return panel;
    }

    public void setHost(Listener host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Names and codes are paired by index, so names must have at least as many entries as
        // codes.
        String[] names = getResources().getStringArray(R.array.add_file_actions);
        int[] codes = getResources().getIntArray(R.array.add_file_action_codes);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(4);
        for (int i = 0; i < codes.length; i++) {
            final int code = codes[i];
            // The More action is shown only when withMore was passed as true.
            if (code != MORE || getArguments().getBoolean("withMore")) {
                Button action = new Button(getActivity());
                action.setText(names[i]);
                // The host always gets a null clickListener, together with the tapped button and
                // the panel's arguments.
                action.setOnClickListener(v -> host.onAction(null, code, v, getArguments()));
                grid.addView(action);
            }
        }
        // Scrolls when the rows of four buttons are taller than the panel.
        ScrollView panel = new ScrollView(getActivity());
        panel.addView(grid);
        return panel;
    }

    /** The panel was closed: it opens at its top next time. */
    public void onPanelClosed() {
        if (getView() != null) {
            // getView is the ScrollView, so this brings the grid back to its first row.
            getView().scrollTo(0, 0);
        }
    }
}
