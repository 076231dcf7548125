package com.belrazo.binder.ui.meet.roster;

/**
 * How the video area shows: in full (Normal), or as thumbnails beside shared content (Presenting).
 */
public enum VideoWindowMode {
    /**
     * VideoFragment sets Normal when it takes the video area.
     */
    kAVVideoWindowModeNormal, kAVVideoWindowModePresenting
}
