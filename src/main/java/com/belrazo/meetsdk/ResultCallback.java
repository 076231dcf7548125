package com.belrazo.meetsdk;

/**
 * The result of a meet request, on the main thread.
 */
public interface ResultCallback<T> {

    void onCompleted(T result);

    /**
     * error carries the server's code or the SDK's own; see MeetError.
     */
    void onFailed(MeetError error);
}
