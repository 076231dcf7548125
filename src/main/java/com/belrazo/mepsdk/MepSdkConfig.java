package com.belrazo.mepsdk;

/**
 * Switches of the SDK set by the hosting app.
 */
public final class MepSdkConfig {
    /**
     * Kept only in memory: false in each new process until setEnabled runs.
     */
    private static boolean enabled;

    private MepSdkConfig() {
    }

    /** Turns the SDK's features on for this app. */
    public static void setEnabled(boolean enabled) {
        MepSdkConfig.enabled = enabled;
    }
}
