package com.belrazo.mepwl.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.util.Log;

/**
 * Opens the app's main screens.
 */
public final class Navigator {
    private static final String TAG = "Navigator";

    private Navigator() {
    }

    /**
     * Opens the signed-in user's home as the only screen of a new task, so the sign-in screens
     * below it close; source names the screen that asked.
     */
    public static void openHome(Activity activity, Bundle extras, String source) {
        Log.i(TAG, "openHome from {}", source);
        // CLEAR_TASK takes effect only with NEW_TASK. Together they drop every screen of the task,
        // so back leaves the app instead of returning to sign-in.
        Intent intent = new Intent(activity, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Extras are optional; null adds none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
