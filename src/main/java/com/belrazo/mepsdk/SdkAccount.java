package com.belrazo.mepsdk;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Sign-in on the current site with an account id: an email address or a phone number.
 */
public final class SdkAccount {

    private SdkAccount() {
    }

    public static void login(String id, String password, String clientId, boolean force,
                             ApiCallback<? super Void> callback) {
        boolean email = id != null && id.indexOf('@') >= 0;
        LoginHelper.login(null, email ? id : null, email ? null : id, password, clientId, force, callback);
    }

    /**
     * The same call as login under another name.
     */
    public static void signIn(String id, String password, String clientId, boolean force,
                              ApiCallback<? super Void> callback) {
        login(id, password, clientId, force, callback);
    }
}
