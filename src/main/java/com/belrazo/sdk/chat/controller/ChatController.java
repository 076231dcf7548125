package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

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
}
