package com.belrazo.binder.ui.common;

import android.content.Context;

/**
 * The meet screens' question dialog: a {@link CommonAdapter} whose buttons answer the fragment that showed it.
 */
public class MXDialogFragment extends CommonAdapter {

    public static class Builder extends CommonAdapter.DeleteDialogBuilder {
        public Builder(Context context) {
            // Its own instance is handed to the builder, so build returns an MXDialogFragment.
            super(context, new MXDialogFragment());
        }
    }
}
