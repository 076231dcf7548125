package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;

/**
 * Makes sure a binder is in the local store: the server pushes every binder to its members as they sign in and as
 * it changes, so a binder missing from the store is one the user cannot see.
 */
public final class BinderLoader {
    private static final BinderLoader instance = new BinderLoader();

    public static BinderLoader getInstance() {
        return instance;
    }

    /**
     * Completes only when the store already holds the binder's id; otherwise fails with 404 at
     * once, without asking the server.
     */
    public void load(String binderId, ResultCallback<Void> callback) {
        if (BinderClient.getSdk().getStore().getObjectIds().contains(binderId)) {
            callback.onCompleted(null);
        } else {
            callback.onError(404, "No binder " + binderId);
        }
    }
}
