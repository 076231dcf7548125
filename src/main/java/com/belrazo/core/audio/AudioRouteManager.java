package com.belrazo.core.audio;

import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;

import standin.meet.MediaEngine;

/**
 * Where the meet's sound plays: the speaker or the earpiece (the engine's route). Each change, and each refresh,
 * tells the meet screen.
 */
public class AudioRouteManager {
    private final MediaEngine engine;

    public AudioRouteManager(MediaEngine engine) {
        this.engine = engine;
    }

    /**
     * Changes no route. It only prompts the meet screen to read isSpeakerOn again.
     */
    public void refresh() {
        MeetEventBus.post(new MeetEventBus.StateEvent(MeetManager.EVENT_AUDIO_ROUTE));
    }

    public boolean isSpeakerOn() {
        return engine.isSpeakerOn();
    }

    public void setSpeakerOn(boolean on) {
        engine.setSpeakerOn(on);
        // Runs after the engine change, so the screen reads the new route.
        refresh();
    }
}
