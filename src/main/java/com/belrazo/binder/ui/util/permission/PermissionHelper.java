package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

    /**
     * Asks for what the feature of the code needs: 20130 contacts, 20140 and 20171 camera and microphone, 20170
     * and 20290 camera (20210 a meet's video), 20180 location, 20190 the microphone (also a meet's audio), 20240
     * reading and 20250 writing the calendar; picking files and media (20150, 20151, 20152, 20160) goes through the
     * system's pickers and needs none.
     */
    public void requestPermission(Context context, int code, PermissionCallback callback) {
        String[] permissions;
        // An unknown code asks for no permissions, so its callback runs at once.
        switch (code) {
            case 20130:
                permissions = new String[]{Manifest.permission.READ_CONTACTS};
                break;
            case 20140:
            case 20171:
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                break;
            case 20170:
            case 20210:
            case 20290:
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            case 20190:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            case 20180:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            case 20240:
                permissions = new String[]{Manifest.permission.READ_CALENDAR};
                break;
            case 20250:
                permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                break;
            default:
                permissions = new String[0];
                break;
        }
        // The context has to be an Activity; any other context throws ClassCastException here.
        requestPermissions((Activity) context, permissions, code, callback);
    }

    /** Runs the callback at once when every permission is held, otherwise asks the user first. */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode,
            PermissionCallback callback) {
        // Every permission has to be held; if even one is missing, the whole set is asked for,
        // including those already granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // An empty set counts as granted.
        if (granted) {
            if (callback != null) {
                callback.onGranted(requestCode);
            }
            return;
        }
        // Only one request is pending at a time: a new one replaces the earlier code and callback,
        // and the result of the earlier one is then ignored.
        pendingCode = requestCode;
        pendingCallback = callback;
        // Asked through the fragment so that the result reaches its onRequestPermissionsResult,
        // which has to forward it here.
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other code, or for a request already handled, are ignored.
        if (requestCode != pendingCode) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // Cleared before the results are checked, so a denied or cancelled request drops its
        // callback for good.
        pendingCode = -1;
        pendingCallback = null;
        // Empty results mean the request was interrupted; the callback does not run.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // A single denial means no callback, and nothing reports the denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (callback != null) {
            callback.onGranted(requestCode);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {
        void onGranted(int requestCode);
    }

    /** The meet screen's names for requestPermission and its callback. */
    public interface Callback extends PermissionCallback {
    }

    /**
     * Does the same as requestPermission.
     */
    public void checkPermission(Activity activity, int code, PermissionCallback callback) {
        requestPermission(activity, code, callback);
    }
}
