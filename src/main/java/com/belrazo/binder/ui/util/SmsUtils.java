package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Text messages written in the device's messaging app.
 */
public final class SmsUtils {

    private SmsUtils() {
    }

    public static void sendSms(Context context, String body) {
        // "smsto:" with no number lets the user pick the recipient; the body fills in the message.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body));
    }
}
