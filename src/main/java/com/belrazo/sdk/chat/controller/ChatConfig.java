package com.belrazo.sdk.chat.controller;

/**
 * A host app's settings for a chat screen.
 */
public interface ChatConfig {
    enum InputLayout {
        STYLE_DEFAULT, STYLE_CLASSIC
    }

    InputLayout getInputLayout();

    boolean isVoiceMessageEnabled();

    boolean isEmojiEnabled();

    /** The colours the host sets; 0 leaves the app's own. */
    int getChatBackgroundColor();

    int getIncomingChatMessageBackgroundColor();

    int getIncomingChatMessageTextColor();

    boolean isAddFileEnabled();

    boolean isTabsEnabled();
}
