package com.belrazo.binder.ui.meet.floating;

/**
 * The small window of a running meet shown over the other screens.
 */
public final class FloatingMeetManager {
    private static final FloatingMeetManager instance = new FloatingMeetManager();

    private FloatingMeetManager() {
    }

    public static FloatingMeetManager getInstance() {
        return instance;
    }

    /** Brings the running meet back to full screen; no meet runs in this build (see MeetManager). */
    public void expand() {
    }
}
