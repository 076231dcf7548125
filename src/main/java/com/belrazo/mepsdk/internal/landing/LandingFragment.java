package com.belrazo.mepsdk.internal.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.mepsdk.R;

/**
 * The landing notice shown over a screen when the organization's account needs attention.
 * Step 1 and 2 follow a sign-in answer (80000, 80010), step 3 an open binder screen.
 */
public class LandingFragment extends DialogFragment {
    /**
     * The step is read from this key in show(), so newInstance must be the only way to make this
     * dialog.
     */
    private static final String ARG_STEP = "step";

    public static LandingFragment newInstance(int step) {
        LandingFragment fragment = new LandingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, step);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call only on an instance made by newInstance; the tag carries the step, e.g. "landing_3" for
     * step 3.
     */
    public void show(FragmentManager manager) {
        show(manager, "landing_" + getArguments().getInt(ARG_STEP));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every step shows the same text, and OK has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Organization_needs_attention)
                .setMessage(R.string.Please_contact_your_administrator_to_continue)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
