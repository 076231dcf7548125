package com.belrazo.binder.ui.meet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps a screen share going while the app is in the background; bound by the meet screen.
 */
public class ScreenShareService extends Service {
    /**
     * One binder is made per service and returned on every bind.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Works only for clients in the same process: getService() hands back this service object
     * directly.
     */
    public class LocalBinder extends android.os.Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
