package com.belrazo.mepwl;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.mepsdk.MepEvents;

/**
 * The app's application class (named in the manifest). App-wide resources are set up before the
 * rest of WlApplication's start.
 */
public class MepwlApplication extends WlApplication {

    @Override
    public void onCreate() {
        // Kept ahead of super.onCreate(), so whatever WlApplication starts finds the app-wide
        // resources already set up.
        AppResources.init(this);
        super.onCreate();
    }

    /** Only emulated processes end (e.g. a test's): the SDK stops telling this app of its events. */
    @Override
    public void onTerminate() {
        MepEvents.removeSessionExpiredListener(this);
        MepEvents.removeLogoutListener(this);
        super.onTerminate();
    }
}
