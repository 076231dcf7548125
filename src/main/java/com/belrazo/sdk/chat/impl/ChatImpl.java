package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A chat (binder) as the SDK hands it to a host app.
 */
public class ChatImpl {
    private final UserBinder binder;

    public ChatImpl(UserBinder binder) {
        // Keeps the given binder itself, not a copy.
        this.binder = binder;
    }
}
