package com.belrazo.meetsdk;

/**
 * One person in a meet session.
 */
public interface Participant {

    enum MuteState {
        Mute, Unmute
    }

    /**
     * Identifies the participant a Document's track belongs to.
     */
    String getParticipantId();
}
