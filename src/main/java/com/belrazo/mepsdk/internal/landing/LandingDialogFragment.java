/*
 * Extends LandingFragment with one optional dismiss listener. newInstance reuses LandingFragment's
 * argument bundle for the step, and onDismiss calls the listener after the dialog's own dismissal.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.DialogInterface;

/**
 * The landing notice after a sign-in answer, telling its listener when it closes.
 */
public class LandingDialogFragment extends LandingFragment {
    private OnDismissListener listener;

    public static LandingDialogFragment newInstance(int step) {
        LandingDialogFragment fragment = new LandingDialogFragment();
        // The step argument is taken from a throwaway LandingFragment, so both classes read the
        // same key.
        fragment.setArguments(LandingFragment.newInstance(step).getArguments());
        return fragment;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no listener set, dismissing runs only the base behaviour.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
