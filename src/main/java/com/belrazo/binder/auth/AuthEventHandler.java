/*
 * Declares hooks for sending a code, handling results, and session changes.
 */
package com.belrazo.binder.auth;

public interface AuthEventHandler {

    void sendCode(String code, ResultCallback<Void> resultCallback);

    long handleResult(int result, String message, long sessionKey);

    void onSessionChanged(ResultCallback<Void> resultCallback);
}
