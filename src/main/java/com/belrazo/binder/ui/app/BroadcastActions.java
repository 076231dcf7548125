package com.belrazo.binder.ui.app;

/**
 * The app's local broadcasts.
 */
public final class BroadcastActions {
    /** Opens a binder: extras "UserBinderVO", "BinderFeedVO" (the feed to show) and "arg_open_todo_detail". */
    public static final String ACTION_OPEN_BINDER = "com.belrazo.binder.action.OPEN_BINDER";
    /** A voice message is being recorded (extra "key_voice_message_record") or not. */
    public static final String ACTION_VOICE_MESSAGE_RECORD = "com.belrazo.binder.action.VOICE_MESSAGE_RECORD";

    /**
     * Holds constants only. Receivers match the strings exactly, so renaming one stops delivery.
     */
    private BroadcastActions() {
    }
}
