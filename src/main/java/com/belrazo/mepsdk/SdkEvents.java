package com.belrazo.mepsdk;

/**
 * Events the SDK passes to the hosting application.
 */
public final class SdkEvents {

    private SdkEvents() {
    }

    /**
     * The hosting app implements it to learn which landing step to show.
     */
    public interface Listener {
        /** A sign-in answer asked for a landing step (80000 or 80010) to be shown next. */
        void setPendingLandingStep(int step);
    }
}
