package com.belrazo.meetsdk.core;

import android.app.Application;

import standin.meet.MediaEngine;

/**
 * The meet SDK's start: made once (initialize), then given the application (init), which starts the media engine.
 */
public final class SdkManager {
    /**
     * Null until initialize runs; from then on, getInstance returns the same object.
     */
    private static SdkManager instance;
    private MediaEngine engine;

    private SdkManager() {
    }

    /**
     * Synchronized, so two threads racing here still make only one instance; later calls change
     * nothing.
     */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new SdkManager();
        }
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Each call makes a new engine; getEngine is null before the first call.
        engine = new MediaEngine();
    }

    /** The media engine: audio, camera, screen capture and the video tracks it renders. */
    public MediaEngine getEngine() {
        return engine;
    }
}
