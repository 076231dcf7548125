package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.belrazo.binder.ui.app.AppResources;

/**
 * The app's notifications; a binder's are posted under the binder id as their tag.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void clearNotificationByBinderId(String binderId) {
        NotificationManager nm = (NotificationManager) AppResources.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only a notification posted under this tag with id 0; one posted with another id
        // stays.
        nm.cancel(binderId, 0);
    }
}
