package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.util.Log;

import java.io.File;

/**
 * Usage events of the binder screens, written to the app's log; the app's files handed to other apps.
 */
public final class UiHelper {

    private UiHelper() {
    }

    public static void trackFileCreated(BinderFile file, String kind) {
        // Only the file's name and the kind reach the log.
        Log.i("usage", "file created: {} ({})", file.getName(), kind);
    }

    /** A content URI other apps may read the app's cache file through. */
    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".files" and has to match the FileProvider the
        // app declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
    }
}
