package com.belrazo.binder.ui.util;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.core.CoreSession;

/**
 * Waits for the connection to the server and reports its state: 1 connected, 2 the attempt
 * failed or the connection dropped. Reports until stopped.
 */
public class ProgressWaiter implements CoreSession.ConnectionListener {
    private ResultCallback<Integer> callback;

    public void track(ResultCallback<Integer> callback) {
        // Drops any earlier callback and listener first, so an old callback never gets reports and
        // the waiter is never registered twice.
        stop();
        this.callback = callback;
        CoreSession.getInstance().addConnectionListener(this);
        // Already connected: no change event would come, so 1 is reported at once.
        if (CoreSession.getInstance().isConnected()) {
            onConnectionChanged(true);
        }
    }

    public void stop() {
        CoreSession.getInstance().removeConnectionListener(this);
        // Events that arrive after stop find no callback and are dropped.
        callback = null;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (callback != null) {
            callback.onCompleted(connected ? 1 : 2);
        }
    }
}
