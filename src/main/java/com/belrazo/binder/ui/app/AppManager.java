package com.belrazo.binder.ui.app;

import android.os.Environment;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * The app's state across screens: the binder shown, where downloads go.
 */
public final class AppManager extends ServerConfig {
    private Binder3 currentBinder;
    /**
     * One session for the manager's whole life.
     */
    private final AppSession appSession = new AppSession();

    AppManager() {
    }

    /** The binder on screen; null when none is. */
    public void setCurrentBinder(Binder3 binder) {
        currentBinder = binder;
    }

    /**
     * The field holds a Binder3, returned here as a UserBinder. It is null when no binder is on
     * screen.
     */
    public UserBinder getCurrentBinder() {
        return currentBinder;
    }

    /** The upload size limit last hit; the screen tells the user through event 190, so nothing is kept. */
    public void setMaxFileSize(long size) {
    }

    /** The state whose handler takes add-menu actions the screens don't know; this app adds none. */
    public AppState getActiveState() {
        // Always null, so callers of this must handle having no state.
        return null;
    }

    public AppSession getAppSession() {
        return appSession;
    }

    /** The SDK's configuration, as the meet screen reads it: its provider is this app (by the tracker's name). */
    public SdkConfig getSdkConfig() {
        // A new object on each call. Its getProvider returns the same object.
        return new SdkConfig();
    }

    public static final class SdkConfig {
        public SdkConfig getProvider() {
            return this;
        }

        public String getName() {
            // Null until the tracker's setAppName has been called.
            return AppResources.getTracker().getAppName();
        }
    }

    public String getDownloadsPath() {
        return AppResources.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
