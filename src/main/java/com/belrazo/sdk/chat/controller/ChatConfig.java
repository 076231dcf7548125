package com.belrazo.sdk.chat.controller;

/**
 * A host app's settings for a chat screen.
 */
public interface ChatConfig {
    boolean isAddFileEnabled();

    boolean isTabsEnabled();
}
