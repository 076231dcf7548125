package com.belrazo.meetsdk;

/**
 * Why a meet request or the session failed: the server's error code (or the SDK's own, e.g. 1031 audio not joined)
 * and its message.
 */
public class MeetError {
    /**
     * Server codes and the SDK's own share this one int.
     */
    private final int errorCode;
    private final String message;

    public MeetError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
