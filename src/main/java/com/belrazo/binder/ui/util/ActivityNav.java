package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Helpers for starting screens.
 */
public final class ActivityNav {

    private ActivityNav() {
    }

    /** True when some activity can handle the intent. */
    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void hideKeyboard(Activity activity) {
        ImageUtils.hideKeyboard(activity, activity == null ? null : activity.getCurrentFocus());
    }

    /** Opens the page in a browser, when one is there. */
    public static void openUrl(Activity activity, URL url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        if (activity != null && canResolve(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}
