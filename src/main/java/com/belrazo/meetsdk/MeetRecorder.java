package com.belrazo.meetsdk;

/**
 * The meet's recording, which the server runs.
 */
public final class MeetRecorder {

    public enum State {
        Started, Paused, None
    }

    /**
     * Only a holder for State; the private constructor keeps it from being made.
     */
    private MeetRecorder() {
    }
}
