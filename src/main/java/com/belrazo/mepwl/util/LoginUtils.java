package com.belrazo.mepwl.util;

import android.support.v4.app.FragmentActivity;

import com.belrazo.mepsdk.LoginStateNotifier;

/**
 * What follows every successful sign-in: the app hears of it and the home opens.
 */
public final class LoginUtils {

    private LoginUtils() {
    }

    public static void afterLogin(FragmentActivity activity) {
        // The only step taken here: the notifier is told, with this activity.
        LoginStateNotifier.notifyLoggedIn(activity);
    }
}
