package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.core.BinderClient;

import java.io.File;

/**
 * Picked content as a file to upload: a file uri as it is, other content copied into the app's cache first.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /** null when the content cannot be read. */
    public static LocalFileInfo toLocalFileInfo(Context context, Uri uri) {
        // A file uri is used in place with no copy; any other scheme is copied into the client's
        // cache path, and that copy may give null.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : MediaCopier.copyToLocal(context, uri, BinderClient.getInstance().getCachePath());
        if (file == null) {
            return null;
        }
        // The size is read from the file on disk, which for copied content is the copy's length.
        return new LocalFileInfo(file.getName(), file.getPath(), file.length());
    }
}
