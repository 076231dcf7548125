/*
 * Runs onSynced once the core session is connected. It runs immediately if already connected;
 * otherwise it runs on the first connected event before the timeout, and onTimeout runs if the
 * timeout comes first. Each of the two paths cancels the other, so at most one of them fires per
 * start.
 */
package com.belrazo.mepsdk.invite;

import android.os.Handler;

import com.belrazo.core.CoreSession;

public abstract class SyncWaiter {
    /**
     * Created at construction, so the waiter must be built on a thread with a Looper; the timeout
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private final CoreSession core = CoreSession.getInstance();
    private final int timeoutMillis;

    public SyncWaiter() {
        // The default timeout is 5000 ms.
        this(5000);
    }

    private SyncWaiter(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void start() {
        if (core.isConnected()) {
            onSynced();
        } else {
            core.addConnectionListener(syncListener);
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    // Can be overridden.
    public void onTimeout() {
        // Do nothing...
    }

    protected abstract void onSynced();


    private final CoreSession.ConnectionListener syncListener = new CoreSession.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // Disconnect events are ignored. On connect, the timeout and the listener are both
            // removed before onSynced, so neither can fire afterwards.
            if (connected) {
                handler.removeCallbacks(timeoutTask);
                core.removeConnectionListener(syncListener);
                SyncWaiter.this.onSynced();
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            core.removeConnectionListener(syncListener);
            SyncWaiter.this.onTimeout();
        }
    };
}
