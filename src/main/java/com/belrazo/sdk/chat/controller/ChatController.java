package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.sdk.chat.impl.ChatImpl;

/**
 * A host app's customisation of a chat screen.
 */
public interface ChatController {

    /** A tab the host adds to the binder screen. */
    interface ChatTab {
        /** 0: the screen's "Other" title. */
        int getTitleResId();

        Fragment getFragment();
    }

    /** Changes the text of a message before it is sent. */
    interface ChatMessageFilter {
        /**
         * The returned text is what gets sent in place of text.
         */
        String filter(String text);
    }

    interface ResendInviteCallback {
        /** The chat may offer to invite its pending members again. */
        boolean canShowResendInviteView();
    }

    interface CallButtonListener {
        /** True when the host handled the call button. */
        boolean onCallTapped(View view, ChatImpl chat);
    }
}
