package com.belrazo.meetsdk.recording;

/**
 * The meet's recording as the server reports it (MEET_RECORDING_UPDATE status: 0 none, 1 started, 2 paused,
 * 3 resumed).
 */
public final class RecordingInfo {

    public enum Status {
        STARTED, PAUSED, RESUMED;

        /** The status of a server status value; null for none. */
        public static Status fromValue(int value) {
            // 0 and any unknown value give null; e.g. fromValue(4) is null.
            return value == 1 ? STARTED : value == 2 ? PAUSED : value == 3 ? RESUMED : null;
        }
    }

    private RecordingInfo() {
    }
}
