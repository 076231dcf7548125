package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.common.framework.R;

import java.io.File;
import java.util.List;

/**
 * Opens a file or page of a binder in an app that views it: its content is downloaded first (a callback, if
 * given, is told).
 */
public final class FileOpener {

    public interface FileOpenerCallback {
        void onFileOpened(String path, FeedResource resource);

        void onFilesOpened(String folder, List<Attachment> files, boolean publicLink);
    }

    private FileOpener() {
    }

    public static void open(final Activity activity, FilesPresenter presenter, BaseEntity fileOrPage,
                            boolean isAttachment, final FileOpenerCallback callback) {
        fileOrPage.ensureResource("resource", (requestId, path) -> {
            if (path == null) {
                Toast.makeText(activity, R.string.file_not_support, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(path));
            open(activity, uri, activity.getContentResolver().getType(uri));
            if (callback != null) {
                callback.onFileOpened(path, null);
            }
        });
    }

    public static void open(Activity activity, Uri uri, String mimeType) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (ActivityNav.canResolve(activity, view)) {
            activity.startActivity(view);
        } else {
            Toast.makeText(activity, R.string.file_not_support, Toast.LENGTH_SHORT).show();
        }
    }
}
