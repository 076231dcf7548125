package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk2.meet.CallSession;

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

    public void setSession(CallSession session) {
        this.session = session;
    }
}
