package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.meet.MeetManager;

/**
 * The running meet while its screen is closed: the panel it showed is kept, and expand() opens the screen again on
 * that panel.
 */
public final class FloatingMeetManager {
    private static final FloatingMeetManager instance = new FloatingMeetManager();
    /**
     * -1 means no panel is kept; any value >= 0 is the panel the meet screen closed on.
     */
    private int panel = -1;

    private FloatingMeetManager() {
    }

    public static FloatingMeetManager getInstance() {
        return instance;
    }

    /** The meet's screen closed on this panel while the meet goes on. */
    public void showFloatingView(int displayedPanel, Activity activity) {
        panel = displayedPanel;
    }

    public void hideFloatingView() {
        panel = -1;
    }

    public boolean isFloating() {
        // Both conditions must hold: a panel kept from a meet that has since ended does not count.
        return panel >= 0 && MeetManager.isInMeeting();
    }

    /** Brings the running meet back to full screen. */
    public void expand() {
        if (isFloating()) {
            Bundle args = new Bundle();
            args.putInt("panel_id", panel);
            // Opens with the app context. panel_id tells the meet screen which panel to show
            // again.
            ChatNavigator.openMeet(AppResources.getAppContext(), null, args);
            // Cleared after opening, so a second expand() does nothing.
            hideFloatingView();
        }
    }
}
