package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens the app's screens.
 */
public final class ChatNavigator {

    private ChatNavigator() {
    }

    /** Opens the fragment in a screen of its own; args become its arguments. */
    public static void startFragment(Activity activity, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(activity, MXStackActivity.class).putExtra(MXStackActivity.EXTRA_FRAGMENT,
                fragment.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
    }
}
