package com.belrazo.mepsdk.invite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.mepsdk.R;

/**
 * Links behind the app's branding marks.
 */
public final class BrandingLinks {

    /**
     * Only static helpers; no instances.
     */
    private BrandingLinks() {
    }

    /** Shows the "powered by" mark on the view. */
    public static void setupLogo(ImageView view, Context context) {
        view.setImageResource(R.drawable.ic_app_logo);
        view.setContentDescription(context.getString(R.string.Powered_by));
    }

    /** Opens the "powered by" page in a browser; newTask when context is not an activity. */
    public static void openPoweredBy(Context context, boolean newTask) {
        // The address comes from a string resource, not from code.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.powered_by_url)));
        if (newTask) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When nothing on the device can open the link, the tap does nothing and shows no error.
        if (ActivityNav.canResolve(context, intent)) {
            context.startActivity(intent);
        }
    }
}
