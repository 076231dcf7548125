package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belrazo.binder.base.fragment.AlertDialogFragment;

/**
 * A question dialog with up to two buttons; each button reports to its callback with this dialog,
 * whose tag names the question.
 */
public class CommonAdapter extends DialogFragment {
    private Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private AlertDialogFragment.Callback positive;
    private AlertDialogFragment.Callback negative;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> {
                if (positive != null) {
                    positive.onClickPositive(this);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (d, which) -> {
                if (negative != null) {
                    negative.onClickNegative(this);
                }
            });
        }
        return builder.create();
    }

    public static class DeleteDialogBuilder {
        private final CommonAdapter dialog = new CommonAdapter();

        public DeleteDialogBuilder(Context context) {
            dialog.context = context;
        }

        public DeleteDialogBuilder setTitle(int resId) {
            dialog.title = dialog.context.getString(resId);
            return this;
        }

        public DeleteDialogBuilder setTitle(String text) {
            dialog.title = text;
            return this;
        }

        public DeleteDialogBuilder setMessage(int resId) {
            dialog.message = dialog.context.getString(resId);
            return this;
        }

        public DeleteDialogBuilder setMessage(String text) {
            dialog.message = text;
            return this;
        }

        public DeleteDialogBuilder setPositiveButton(int resId, AlertDialogFragment.Callback callback) {
            return setPositiveButton(dialog.context.getString(resId), callback);
        }

        public DeleteDialogBuilder setPositiveButton(String text, AlertDialogFragment.Callback callback) {
            dialog.positiveText = text;
            dialog.positive = callback;
            return this;
        }

        public DeleteDialogBuilder setNegativeButton(int resId, AlertDialogFragment.Callback callback) {
            return setNegativeButton(dialog.context.getString(resId), callback);
        }

        public DeleteDialogBuilder setNegativeButton(String text, AlertDialogFragment.Callback callback) {
            dialog.negativeText = text;
            dialog.negative = callback;
            return this;
        }

        /** Read back from the dialog handed to the callbacks. */
        public DeleteDialogBuilder setArguments(Bundle args) {
            dialog.setArguments(args);
            return this;
        }

        public DeleteDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public CommonAdapter build() {
            return dialog;
        }
    }
}
