package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.os.Build;

/**
 * Default names for new content.
 */
public final class NameGenerator {

    private NameGenerator() {
    }

    /** The device's model name. */
    public static String getDeviceName(Activity activity) {
        // The activity plays no part; every caller gets the same model name.
        return Build.MODEL;
    }
}
