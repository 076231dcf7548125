/*
 * Shows a one-button alert with support details. Into the Diagnostics_info string it fills, in
 * this order, the package's version name, the configured base URL from AppResources, and Yes or No
 * for whether CoreSession is connected.
 */
package com.belrazo.mepsdk.diagnostics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.R;

/**
 * Support information: the app version, the server and whether the app is connected to it.
 */
public final class DiagnosticsHelper {

    private DiagnosticsHelper() {
    }

    public static void show(Activity activity) {
        // A null activity shows nothing.
        if (activity == null) {
            return;
        }
        String version;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version blank instead of stopping the dialog.
            version = "";
        }
        String message = activity.getString(R.string.Diagnostics_info, version,
                AppResources.getConfig().getBaseUrl(),
                activity.getString(CoreSession.getInstance().isConnected() ? R.string.Yes : R.string.No));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Diagnostics)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
