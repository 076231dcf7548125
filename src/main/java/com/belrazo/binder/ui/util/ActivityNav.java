package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressHelper;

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

    public static void hideProgress(Context context) {
        ProgressHelper.dismiss();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Opens the fragment (by class name, with its arguments) in a new screen of the host activity class. */
    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args) {
        navigate(activity, host, fragment, args, (String) null);
    }

    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args, String tag) {
        activity.startActivity(MXStackActivity.createIntent(activity, host, fragment, args, tag));
    }

    /** The same, for a result to the activity under this request code. */
    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args, int requestCode) {
        activity.startActivityForResult(MXStackActivity.createIntent(activity, host, fragment, args, null),
                requestCode);
    }

    /** The same, for a result to the fragment. */
    public static void navigateFromFragment(Activity activity, Fragment from, int requestCode, Class<?> host,
                                            String fragment, Bundle args, String tag) {
        from.startActivityForResult(MXStackActivity.createIntent(activity, host, fragment, args, tag), requestCode);
    }
}
