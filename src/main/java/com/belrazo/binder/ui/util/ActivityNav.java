package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

    public static void hideKeyboard(Context context, View view) {
        ImageUtils.hideKeyboard(context, view);
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the keyboard when it is hidden, hides it when it is shown. */
    public static void toggleSoftKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Opens the page in a browser, when one is there. */
    public static void openUrl(Context context, URL url) {
        viewFile(context, Uri.parse(url.toString()));
    }

    /** Opens the content with an app that views or plays it, when one is there. */
    public static void viewFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context != null && canResolve(context, intent)) {
            context.startActivity(intent);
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
