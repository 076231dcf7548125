package com.belrazo.sdk.common.impl;

/**
 * The objects a host app built on the SDK registers per chat (e.g. its "ChatController").
 */
public final class ActionListenerManager {
    private static final ActionListenerManager instance = new ActionListenerManager();

    private ActionListenerManager() {
    }

    public static ActionListenerManager getInstance() {
        return instance;
    }

    /** The object registered for the chat under the key; this app is its own host and registers none. */
    public Object getObject(String chatId, String key) {
        // Returns null for every chat and key, so each lookup finds no registered object.
        return null;
    }
}
