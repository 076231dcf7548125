package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * A running audio call.
 */
public interface CallSession {

    /** Null until the call is placed. */
    CallState getCallState();

    /**
     * The callback's result is null; it carries only completion or an error.
     */
    void hangup(ApiCallback<Void> callback);
}
