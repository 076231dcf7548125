package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
        // resolveActivity returns null when no app matches; startActivity would throw
        // ActivityNotFoundException in that case.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void hideKeyboard(Activity activity) {
        // A null activity passes null as the view as well, instead of failing here.
        ImageUtils.hideKeyboard(activity, activity == null ? null : activity.getCurrentFocus());
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first, because showSoftInput only shows the keyboard for the view that has
        // focus.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /** Shows the fragment (with its arguments) over the activity's content, back to it with the back key. */
    public static void showFragment(FragmentActivity activity, Fragment fragment, Bundle args, boolean addToBackStack,
                                    String tag) {
        // Arguments are set before the transaction, because setArguments throws once the fragment
        // is active.
        fragment.setArguments(args);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            // The tag also names the back-stack entry, so popBackStack can return to it by name.
            ft.addToBackStack(tag);
        }
        // commit() runs later and throws if the activity's state has already been saved.
        ft.commit();
    }

    public static void hideKeyboard(Context context, View view) {
        ImageUtils.hideKeyboard(context, view);
    }

    /** Shows the keyboard when it is hidden, hides it when it is shown. */
    public static void toggleSoftKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 1 dp
        // at 2.625 gives 3 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Opens the page in a browser, when one is there; nothing for null (a link that is not a URL). */
    public static void openUrl(Context context, URL url) {
        if (url != null) {
            viewFile(context, Uri.parse(url.toString()));
        }
    }

    /** Opens the content with an app that views or plays it, when one is there. */
    public static void viewFile(Context context, Uri uri) {
        // The read grant lets the viewing app open content uris that this app can read.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null context gets past the instanceof check above, so it is tested here. With no
        // handler, nothing happens.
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

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Opens the fragment (by class name, with its arguments) in a new screen of the host activity class. */
    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args) {
        navigate(activity, host, fragment, args, (String) null);
    }

    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args, String tag) {
        activity.startActivity(MXStackActivity.createIntent(activity, host, fragment, args, tag));
    }

    /** The same from any context (from the application's, the screen starts a task of its own). */
    public static void startFragment(Context context, Class<?> host, String fragment, Bundle args) {
        start(context, host, fragment, args, null);
    }

    /** The same, for a result to the activity under this request code. */
    public static void navigate(Activity activity, Class<?> host, String fragment, Bundle args, int requestCode) {
        // The result goes to the activity's onActivityResult; use navigateFromFragment to send it
        // to a fragment.
        activity.startActivityForResult(MXStackActivity.createIntent(activity, host, fragment, args, null),
                requestCode);
    }

    /** Opens the fragment in a new screen from any context (a new task from the application's). */
    public static void start(Context context, Class<?> host, String fragment, Bundle args, String tag) {
        Intent intent = MXStackActivity.createIntent(context, host, fragment, args, tag);
        // This follows the same new-task rule as viewFile.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The same, for a result to the fragment. */
    public static void navigateFromFragment(Context context, Fragment from, int requestCode, Class<?> host,
                                            String fragment, Bundle args, String tag) {
        // Started from the fragment, so the fragment's own onActivityResult gets the result; the
        // context only builds the intent.
        from.startActivityForResult(MXStackActivity.createIntent(context, host, fragment, args, tag), requestCode);
    }
}
