package com.belrazo.binder.config;

/**
 * The host app's listeners for the SDK's events.
 */
public final class SdkCallbacks {

    /** Told of a meet's recording once the meet ended. */
    public interface MeetEventListener {
        void onMeetRecorded(String meetBinderId);
    }

    private SdkCallbacks() {
    }

    /** The listener a host app set; this app is its own host and sets none. */
    public static MeetEventListener getMeetEventListener() {
        // Always null, so callers check for null before telling of a recording.
        return null;
    }
}
