package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

/**
 * Asks for runtime permissions on behalf of a fragment and runs the callback once they are
 * granted. The fragment forwards its onRequestPermissionsResult here.
 */
public final class PermissionHelper {
    private final Fragment fragment;
    private int pendingCode = -1;
    private PermissionCallback pendingCallback;

    private PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionHelper create(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    /** Runs the callback at once when every permission is held, otherwise asks the user first. */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode,
            PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            if (callback != null) {
                callback.onGranted(requestCode);
            }
            return;
        }
        pendingCode = requestCode;
        pendingCallback = callback;
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != pendingCode) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        pendingCode = -1;
        pendingCallback = null;
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (callback != null) {
            callback.onGranted(requestCode);
        }
    }

    public interface PermissionCallback {
        void onGranted(int requestCode);
    }
}
