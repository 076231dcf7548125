package com.belrazo.binder.auth;

/**
 * Told where a meet's resource (e.g. its recording) opens: its url, with the pass code and password it needs if any.
 */
public interface MeetListener {
    /**
     * The pass code and password are for opening the url, when it needs them.
     */
    void onUrl(String url, String pc, String password);

    /**
     * Told, with an error code and message, when opening fails.
     */
    void onOpenMemberFailed(int errorCode, String errorMsg);
}
