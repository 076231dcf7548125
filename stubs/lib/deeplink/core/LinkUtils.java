/*
 * Stand-in for the deep-link library's entry points. Links in the app's own scheme (not http/https) are handled in
 * process; web links are dispatched to the activity of this app that declares it views them, when the app enables
 * deep links (manifest meta-data "lib.deeplink.enabled").
 */
package lib.deeplink.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class LinkUtils {

    private LinkUtils() {
    }

    public static boolean canHandle(Uri uri) {
        String scheme = uri.getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static boolean isEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("lib.deeplink.enabled");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the link in this app's activity for it; false when the app has none. */
    public static boolean dispatch(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
