package com.belrazo.binder.model.entity;

/**
 * A meet's binder as the live meet reads it.
 */
public class MeetBinder extends Binder3 {

    /** The host may lock the meet unless the org's meets are never locked. */
    public boolean canLock() {
        // Locking stays allowed unless the "lock_disabled" flag is set.
        return !getBooleanProperty("lock_disabled");
    }

    public boolean isRecordingDisabled() {
        return getBooleanProperty("recording_disabled");
    }
}
