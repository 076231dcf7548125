package com.belrazo.mepsdk;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.mepwl.navigation.Navigator;

/**
 * Opens a binder by id from outside the binder screens.
 */
public final class MepLauncher {

    private MepLauncher() {
    }

    /** Opens the home with the binder to show (and the feed to scroll to, 0 for the latest). */
    public static void launch(String binderId, long feedSequence, Object options) {
        Activity activity = AppResources.getCurrentActivity();
        // Nothing opens without a current activity or a binder id, and the caller is not told.
        if (activity == null || binderId == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("binder_id", binderId);
        extras.putLong("feed_sequence", feedSequence);
        Navigator.openHome(activity, extras, "launch");
    }
}
