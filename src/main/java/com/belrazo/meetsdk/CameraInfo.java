package com.belrazo.meetsdk;

/**
 * The camera the local video is taken from.
 */
public class CameraInfo {

    public enum Facing {
        Front, Back
    }

    /**
     * Fixed once made; a different camera needs a new CameraInfo.
     */
    private final Facing facing;

    public CameraInfo(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }
}
