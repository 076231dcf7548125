package com.belrazo.mepsdk;

import com.belrazo.binder.ui.app.AppResources;

/**
 * How the SDK is built into the app: standalone (its own app, no host to hand links to) or embedded.
 */
public final class SdkOptions {

    private SdkOptions() {
    }

    public static boolean isStandalone() {
        // Read from a resource on each call, so the build's resources decide it. The app context
        // must be set first.
        return AppResources.getAppContext().getResources().getBoolean(R.bool.sdk_standalone);
    }
}
