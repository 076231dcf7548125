/*
 * Tracks the app's activities through lifecycle callbacks. getInstance keeps one tracker per
 * Application and registers it with that application. startedCount counts started minus stopped
 * activities, so isForeground holds while any activity is visible. current holds the last resumed
 * activity weakly, so it never keeps that activity alive, and it is cleared when that activity is
 * destroyed.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: whether one of them is on screen, and which one was resumed last.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ForegroundTracker instance;

    private final Application app;
    private int startedCount;
    private WeakReference<Activity> current = new WeakReference<>(null);

    private ForegroundTracker(Application app) {
        this.app = app;
    }

    /** The first call for an application registers the tracker with it. */
    public static synchronized ForegroundTracker getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        // When a different Application asks, a new tracker replaces the stored one. The old
        // tracker stays registered with its own application.
        if (instance == null || instance.app != app) {
            instance = new ForegroundTracker(app);
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    /** The activity resumed last, or null once it is destroyed. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While moving from activity A to activity B, B starts before A stops, so the count goes
        // 1, 2, 1 and never drops to 0 in between.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // B resumes before A is stopped or destroyed, so current already points to B.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // If the tracker was registered while an activity was already started, that activity's
        // stop has no matching start. This guard keeps the count at 0 instead of going to -1.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any activity other than the current one leaves current unchanged.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
