package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain alert dialogs with a title, a message and up to two buttons.
 */
public final class MXAlertDialog {

    private MXAlertDialog() {
    }

    /** Told when an alert shown with show(Context, String, Callback) is confirmed or goes away. */
    public static class Callback {
        public void onOkClick() {
        }

        public void onDismiss() {
        }
    }

    /**
     * Holds each shown alert by its callback until it goes away, so dismiss(callback) can find it.
     * There is one entry per callback, so a reused callback points to its latest alert.
     */
    private static final java.util.Map<Callback, AlertDialog> shown = new java.util.HashMap<>();

    /** A message with an OK button; callback (may be null) is told, and dismiss(callback) closes it. */
    public static AlertDialog show(Context context, String message, final Callback callback) {
        return showAlert(context, message, android.R.string.ok, callback);
    }

    /** The same with the button named. */
    public static AlertDialog showAlert(Context context, String message, int buttonRes, final Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonRes, (d, which) -> {
                    if (callback != null) {
                        callback.onOkClick();
                    }
                })
                .setOnDismissListener(d -> {
                    if (callback != null) {
                        // Removed before onDismiss, so the callback may show a new alert with
                        // itself and keep that new entry.
                        shown.remove(callback);
                        callback.onDismiss();
                    }
                })
                .show();
        if (callback != null) {
            // Put after show. With a null callback there is nothing to dismiss by.
            shown.put(callback, dialog);
        }
        return dialog;
    }

    public static void dismiss(Callback callback) {
        // An alert already gone, or never shown with this callback, is passed over.
        AlertDialog dialog = shown.get(callback);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Told when an alert is closed with its button. */
    public interface AlertListener {
        void onClosed();
    }

    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }

    /** An alert with one button; listener (may be null) is told when it closes. */
    public static AlertDialog showAlert(Context context, String title, String message, int buttonRes,
                                        AlertListener listener) {
        // Only the button tells the listener; closing with back or an outside tap does not.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonRes, (d, which) -> {
                    if (listener != null) {
                        listener.onClosed();
                    }
                })
                .show();
    }

    public static AlertDialog show(Activity activity, String title, String message, int positiveRes, int negativeRes,
                                   ButtonListener listener) {
        // negativeRes must name a string. With a null listener, both buttons just close the
        // dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveRes, (d, which) -> {
                    if (listener != null) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton(negativeRes, (d, which) -> {
                    if (listener != null) {
                        listener.onNegative();
                    }
                })
                .show();
    }
}
