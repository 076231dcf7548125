package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.common.ForegroundTracker;

/**
 * App-wide access to the application context, its resources, the current activity, the server
 * configuration and the usage tracker. The application calls init first thing in onCreate.
 */
public final class AppResources {
    /**
     * Null until init. Every accessor but isReady and getCurrentActivity fails before then.
     */
    private static Application app;
    private static final Tracker tracker = new Tracker();
    /**
     * Built at class load, possibly before init, so its constructor must not touch the context.
     */
    private static final AppManager manager = new AppManager();

    private AppResources() {
    }

    public static void init(Application application) {
        app = application;
        // Creates the tracker tied to the application here, before any screen asks for the current
        // activity.
        ForegroundTracker.getInstance(application);
    }

    public static Context getAppContext() {
        return app;
    }

    /** The app's label, as the launcher shows it. */
    public static String getAppName() {
        // Loaded from the package manager on every call, not cached.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public static String getString(int resId) {
        return app.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return app.getString(resId, formatArgs);
    }

    public static Drawable getDrawable(int resId) {
        return app.getDrawable(resId);
    }

    public static int getColor(int resId) {
        return app.getColor(resId);
    }

    // Under the meet views' names: the context, sizes, and whether init has run.
    public static Context getContext() {
        return app;
    }

    public static int getDimensionPixelSize(int resId) {
        return app.getResources().getDimensionPixelSize(resId);
    }

    public static boolean isReady() {
        return app != null;
    }

    /** The activity resumed last, or null. */
    public static Activity getCurrentActivity() {
        // Safe to call before init, when it gives null.
        return app == null ? null : ForegroundTracker.getInstance(app).getCurrentActivity();
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /** The app's state and server configuration, under the names the screens use. */
    public static AppManager getInstance() {
        // These three getters return the same object.
        return manager;
    }

    public static AppManager getAppManager() {
        return manager;
    }

    public static ServerConfig getConfig() {
        return manager;
    }
}
