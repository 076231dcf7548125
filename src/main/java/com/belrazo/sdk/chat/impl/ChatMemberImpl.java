package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Actor;

/**
 * A chat member as the SDK hands it to a host app.
 */
public class ChatMemberImpl {
    private final Actor actor;

    public ChatMemberImpl(Actor actor) {
        // Keeps the given actor itself, not a copy.
        this.actor = actor;
    }
}
