package com.belrazo.sdk.client.impl;

import com.belrazo.binder.core.BinderClient;

/**
 * What the chat client knows of its setup.
 */
public class ChatClientDelegateImpl {
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    /** The site the client is pointed at. */
    public String getBaseDomain() {
        // Read from the SDK on each call and never cached here.
        return BinderClient.getSdk().getBaseDomain();
    }
}
