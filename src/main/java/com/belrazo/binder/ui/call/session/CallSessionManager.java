/*
 * Holds one process-wide reference to the current call session, set by callers. An ended session
 * is hidden from readers but stays stored until it is replaced.
 */
package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

/**
 * The call in progress.
 */
public final class CallSessionManager {
    private static final CallSessionManager instance = new CallSessionManager();
    private CallSession session;

    private CallSessionManager() {
    }

    public static CallSessionManager getInstance() {
        return instance;
    }

    /** The call going on, or null (once ended). */
    public CallSession getActiveSession() {
        // The state is read on each call, so nothing needs resetting when the call ends.
        return session == null || session.getCallState() == CallState.ENDED ? null : session;
    }

    public void setSession(CallSession session) {
        this.session = session;
    }
}
