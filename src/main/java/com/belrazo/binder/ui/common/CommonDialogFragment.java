/*
 * Adapts CommonAdapter to CommonDialogs.Listener. Builder hands the parent builder a new
 * CommonDialogFragment, so every dialog it builds is of this type and build's cast holds. The
 * listener setters wrap a listener in the parent's callback slots, or pass it there directly.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.base.fragment.AlertDialogFragment;
import com.belrazo.binder.core.mvp.CommonDialogs;

/**
 * A question dialog whose buttons report to a CommonDialogs.Listener; its extras are its arguments.
 */
public class CommonDialogFragment extends CommonAdapter {

    public static class Builder extends CommonAdapter.DeleteDialogBuilder {

        public Builder(Context context) {
            super(context, new CommonDialogFragment());
        }

        public Builder setPositiveButton(int resId, final CommonDialogs.Listener listener) {
            // The wrapper reacts only to the positive button, and its empty onClickNegative is
            // never reached from that button.
            super.setPositiveButton(resId, new AlertDialogFragment.Callback() {
                @Override
                public void onClickNegative(CommonAdapter dialog) {
                }

                @Override
                public void onClickPositive(CommonAdapter dialog) {
                    // The cast holds because this builder only ever builds CommonDialogFragment.
                    listener.onClickPositive((CommonDialogFragment) dialog);
                }
            });
            return this;
        }

        public Builder setNegativeButton(int resId, CommonDialogs.Listener listener) {
            // Passing the listener straight through compiles only because CommonDialogs.Listener
            // is an AlertDialogFragment.Callback, so its own onClickNegative runs.
            super.setNegativeButton(resId, listener);
            return this;
        }

        public Builder setExtras(Bundle extras) {
            // The extras become the fragment's arguments, which a listener reads back from the
            // dialog it receives.
            setArguments(extras);
            return this;
        }

        @Override
        public CommonDialogFragment build() {
            return (CommonDialogFragment) super.build();
        }
    }
}
