/*
 * Opens the system chooser for a plain-text send of the given text.
 */
package com.belrazo.binder.common.share;

import android.content.Intent;

import com.belrazo.binder.ui.app.AppResources;

/**
 * Text shared to another app the user picks.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void shareText(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The application context is not an activity, so the chooser needs FLAG_ACTIVITY_NEW_TASK
        // to be started from it.
        AppResources.getAppContext().startActivity(Intent.createChooser(send, null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
