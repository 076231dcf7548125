package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Collections;
import java.util.Locale;

/**
 * Device, process and app-mode checks shared by the screens.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    private static String processName(Context context) {
        // From P on, the process name is read directly. Before P, it is found among the running
        // processes by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Null when no running process matched. isMainProcess and isRemoteProcess then both give
        // false.
        return null;
    }

    /** The main process carries the package name as its process name. */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(processName(context));
    }

    public static boolean isRemoteProcess(Context context) {
        String name = processName(context);
        // A process declared with the ":remote" suffix is named "<package>:remote".
        return name != null && name.endsWith(":remote");
    }

    /** Phones are the small and normal screen sizes; tablets are large and up. */
    public static boolean isPhone(Context context) {
        // The mask keeps only the size bits. An undefined size (0) counts as a phone.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandingAllowed(Context context) {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_landing);
    }

    public static boolean isClientPortal(Context context) {
        return FeatureFlags.getInstance().isEnabled(R.bool.client_portal);
    }

    /** The app's version code, or defValue when it cannot be read. */
    public static long getVersionCode(Context context, long defValue) {
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int and deprecated from P on; getLongVersionCode also carries the
            // major part in the upper 32 bits.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    /** A host name with a dot or a port ("acme.example", "host:443"), not a bare site name. */
    public static boolean isDomain(String name) {
        // The dot or colon must not be the first character: ".com" and ":443" give false, and so
        // does "acme".
        return name != null && (name.indexOf('.') > 0 || name.indexOf(':') > 0);
    }

    /**
     * True when a network is there; otherwise shows the no-connection dialog, whose Retry runs
     * retry.
     */
    public static boolean checkAvailability(Context context, Runnable retry) {
        // retry runs only when Retry is tapped, and must not be null then. Cancel just closes the
        // dialog.
        if (isNetworkAvailable(context)) {
            return true;
        }
        new RetryDialogBuilder(context)
                .setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setPositiveButton(R.string.Retry, (dialog, which) -> retry.run())
                .setNegativeButton(R.string.Cancel, null)
                .show();
        // Returns false at once; the dialog does not block the caller.
        return false;
    }

    /** True when a network is there; otherwise the user is told there is no connection. */
    public static boolean checkNetworkAvailable(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        Toast.makeText(context, R.string.No_Internet_Connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** The same check under the name the reset screens use. */
    public static boolean checkNetwork(Context context, Runnable retry) {
        return checkAvailability(context, retry);
    }

    public static boolean hasDomainSuffix(String name) {
        return isDomain(name);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline. A connected network does not
        // prove the internet is reachable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The generic "something went wrong" alert; listener (may be null) is told when it closes. */
    public static void showAlert(Context context, MXAlertDialog.AlertListener listener) {
        MXAlertDialog.showAlert(context, context.getString(R.string.Something_went_wrong),
                context.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK, listener);
    }

    /** A dialog with a title, a message and one or two buttons (negativeRes 0: none); listeners may be null. */
    public static void showDialog(Context context, String title, String message, int positiveRes,
                                  DialogInterface.OnClickListener positive, int negativeRes,
                                  DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveRes, positive);
        // Without a negative button, only the positive button is shown.
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, negative);
        }
        builder.show();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view's window token tells the input method which window to close the keyboard
            // for.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Keeps the screen on (e.g. while a voice message plays) or lets it go off. */
    public static void setKeepScreenOn(boolean on, Activity activity) {
        if (activity != null) {
            if (on) {
                // The flag lasts for this window until cleared. Clearing it lets the screen go off
                // again.
                activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** The camera app is in front for this app (so the app's lock does not start meanwhile). */
    private static boolean cameraOpen;

    public static void setCameraOpen(boolean open, Activity activity) {
        cameraOpen = open;
    }

    /** Finishing or gone: nothing should be done with it. */
    public static boolean isActivityInvalid(Activity activity) {
        // isFinishing also covers an activity that is going away but not yet destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the current display metrics, so width and height swap when the screen rotates.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isTabletMode(Activity activity) {
        return !isPhone(activity);
    }

    /** A picture format the screens show and upload as an image. */
    public static boolean isSupportedImage(String path) {
        // Case-insensitive: "photo.JPEG" matches, and a name without an extension does not.
        return path != null && path.toLowerCase(java.util.Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)");
    }

    /** A readable, non-empty file. */
    public static boolean isValidContent(ChatContent content) {
        // Only the path decides whether the file is there, readable and non-empty.
        return content.getPath() != null
                && FileTypeUtil.isUploadable(new LocalFileInfo(content.getName(), content.getPath(), -1));
    }

    /** A kind of file the app shows: a document or picture it previews, or a video. */
    public static boolean isSupportedType(ChatContent content) {
        String name = content.getName() == null ? "" : content.getName();
        // Lowered because the previewable list is lowercase. A null name counts as "" and matches
        // nothing.
        return FileExtensionUtil.isSupportedExtension(FileExtensionUtil.getExtension(name).toLowerCase(Locale.ROOT))
                || FileTypeUtil.containsVideo(Collections.singletonList(name));
    }

    /** Holds the screen in landscape, or lets it turn again. */
    public static void setLandscape(boolean landscape, Activity activity) {
        if (activity != null) {
            // UNSPECIFIED hands rotation back to the system.
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
