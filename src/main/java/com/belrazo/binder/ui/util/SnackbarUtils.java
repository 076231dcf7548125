package com.belrazo.binder.ui.util;

import android.view.View;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. Durations follow the snackbar's: 0 long, -1 short.
 */
public final class SnackbarUtils {

    private SnackbarUtils() {
    }

    public static void show(View view, int textRes, int duration) {
        if (view != null) {
            show(view, view.getContext().getString(textRes), duration);
        }
    }

    public static void show(View view, CharSequence text, int duration) {
        // A null view shows nothing.
        if (view != null) {
            // Shown as a toast: 0 is long, and every other value, not only -1, is short.
            Toast.makeText(view.getContext(), text,
                    duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
