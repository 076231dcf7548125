package com.belrazo.binder.data.interactor;

/**
 * The running meet's ids: its binder, its org and the session's token.
 */
public interface MeetInfoCallback {

    void onMeetInfo(String binderId, String orgId, String token);

    void onError(int errorCode, String message);
}
