package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

public class Meet2 extends Binder2 {

    /**
     * The AtomicReference is created and then dropped; nothing keeps it.
     */
    public Meet2() {
        new AtomicReference<>();
    }

    public boolean isAutoRecording() {
       return super.getBooleanProperty("auto_recording");
    }
}
