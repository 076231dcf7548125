/*
 * Process-wide singleton that holds the invite flow's state as an int. Moving to RELEASE calls the
 * registered release callback once and clears it. Moving to READY discards the callback without
 * calling it.
 */
package com.belrazo.mepsdk.invite;

public class StateMachine {
    static final int IDLE = 0;
    static final int BLOCKING = 1;
    static final int READY = 2;
    static final int INVITING = 3;
    static final int RELEASE = 5;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StateMachine instance = null;

    private int state = IDLE;

    private StateMachine.ReleaseCallback callback;

    public static StateMachine getInstance() {
        if (instance == null) {
            synchronized (StateMachine.class) {
                if (instance == null) {
                    instance = new StateMachine();
                }
            }
        }
        return instance;
    }

    /**
     * Active only while BLOCKING or INVITING.
     */
    public boolean isActive() {
        if (state == BLOCKING || state == INVITING) {
            return true;
        }
        return false;
    }

    /**
     * Setting the current state again does nothing, so the callback cannot fire twice. A callback
     * registered while already in RELEASE runs only after the state leaves RELEASE and returns to
     * it.
     */
    public void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == READY) {
            callback = null;
        } else if (newState == RELEASE) {
            // call release callback
            if (callback != null) {
                callback.onRelease();
                callback = null;
            }
        }
    }

    public void setCallback(ReleaseCallback callback) {
        this.callback = callback;
    }

    interface ReleaseCallback {
        void onRelease();
    }
}
