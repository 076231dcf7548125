package com.belrazo.mepsdk;

import android.app.Activity;
import android.content.Context;

import com.belrazo.mepwl.navigation.Navigator;

/**
 * Tells the app that a user has signed in: the screen that signed in opens the home.
 */
public final class LoginStateNotifier {

    private LoginStateNotifier() {
    }

    public static void notifyLoggedIn(Context context) {
        // Only an Activity can open the home; any other context does nothing.
        if (context instanceof Activity) {
            Navigator.openHome((Activity) context, null, "login");
        }
    }
}
