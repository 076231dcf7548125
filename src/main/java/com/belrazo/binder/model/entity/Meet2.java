/*
 * Meet entity that adds an auto-recording flag read from stored properties.
 */
package com.belrazo.binder.model.entity;

public class Meet2 extends Binder2 {

    public boolean isAutoRecording() {
       return super.getBooleanProperty("auto_recording");
    }
}
