package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.ActivityNav;

/**
 * The chat input's state across screens: reset before a recording, so the keyboard is closed.
 */
public final class ChatInputHelper {
    private static final ChatInputHelper instance = new ChatInputHelper();

    private ChatInputHelper() {
    }

    public static ChatInputHelper getInstance() {
        return instance;
    }

    public void reset() {
        // With no current activity there is no keyboard to hide, so reset does nothing.
        if (AppResources.getCurrentActivity() != null) {
            ActivityNav.hideKeyboard(AppResources.getCurrentActivity());
        }
    }
}
