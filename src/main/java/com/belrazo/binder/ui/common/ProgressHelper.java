/*
 * Keeps at most one progress dialog in a static field, shared across activities; show replaces any
 * earlier dialog and dismiss clears the field.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress indicator for the whole app.
 */
public final class ProgressHelper {
    private static ProgressDialog dialog;

    private ProgressHelper() {
    }

    public static void show(Activity activity, String message) {
        show(activity, message, false);
    }

    public static void show(Activity activity, String message, boolean cancelable) {
        // Dismissing first means a repeated show never leaves the earlier dialog open; a null or
        // finishing activity then ends with none shown.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
