package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;

/**
 * Where the meet's screens open: in the meet's own host (a screen without the window's action bar; the meet's pages
 * have their own bars), and where the user goes when the meet closes.
 */
public final class Navigator {

    private Navigator() {
    }

    public static Class<?> getContainerClass(int kind) {
        // kind does not change the host here.
        return LiveMeetActivity.class;
    }

    /** The meet's screen is gone: its floating window goes too. */
    public static void clearMeetTask() {
        FloatingMeetManager.getInstance().hideFloatingView();
    }

    /** Opens the app's start, which leads a signed-in user to the home. */
    public static void backToHome(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // A package with no launch activity gives null. The activity still finishes, with nothing
        // opened.
        if (intent != null) {
            // CLEAR_TOP drops the activities above the start screen when it is already in the
            // task.
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        activity.finish();
    }
}
