package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Device and system helpers of the meet screens.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean isTablet(Context context) {
        // Any device not counted as a phone is treated as a tablet.
        return !ImageUtils.isPhone(context);
    }

    public static void hideKeyboard(Context context, View view) {
        ImageUtils.hideKeyboard(context, view);
    }

    /** A phone keeps the screen upright; a tablet turns with the device. */
    public static void configureScreenOrientation(Fragment fragment) {
        // A fragment that is not attached to an activity is left as it is.
        if (fragment.getActivity() != null) {
            fragment.getActivity().setRequestedOrientation(isTablet(fragment.getActivity())
                    ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The local path of a picked file (a file uri), else null. */
    public static String getPathFromIntent(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        // Only file uris give a path; a content uri returns null even though a file was picked.
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** The texts of the actions in key order; an item's id is its action id. */
    public static ArrayAdapter<String> createArrayAdapter(Context context, final SparseIntArray actions, int unused) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            {
                // The adapter is filled once, when it is built; later changes to actions do not
                // reach it.
                for (int i = 0; i < actions.size(); i++) {
                    add(context.getString(actions.valueAt(i)));
                }
            }

            @Override
            public long getItemId(int position) {
                // SparseIntArray keeps its keys sorted, so positions follow ascending keys. With
                // keys 3 and 1, position 0 is key 1 and has id 1.
                return actions.keyAt(position);
            }
        };
    }
}
