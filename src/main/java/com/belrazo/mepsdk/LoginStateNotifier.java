package com.belrazo.mepsdk;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's own components that a user has signed in.
 */
public final class LoginStateNotifier {
    /** Broadcast inside the app's package once a sign-in completes. */
    public static final String ACTION_LOGGED_IN = "com.belrazo.mepsdk.action.LOGGED_IN";

    private LoginStateNotifier() {
    }

    public static void notifyLoggedIn(Context context) {
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_LOGGED_IN).setPackage(context.getPackageName()));
        }
    }
}
