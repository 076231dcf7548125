/*
 * Holds only the action strings of three meet broadcasts, so senders and receivers must use these
 * same constants to match.
 */
package com.belrazo.binder.ui.app;

/**
 * The app's local broadcasts about meets.
 */
public final class AppBroadcasts {
    public static final String ACTION_MEET_END = "com.belrazo.action.MEET_END";
    public static final String ACTION_INVITE = "com.belrazo.action.INVITE";
    public static final String ACTION_MEET_FILES_SAVED = "com.belrazo.action.MEET_FILES_SAVED";

    private AppBroadcasts() {
    }
}
