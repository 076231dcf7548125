package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.common.framework.R;

import java.io.File;
import java.util.List;

/**
 * Opens a file or page of a binder in an app that views it (its content is downloaded first), opens links, and
 * picks a file of the device to attach to a message; a callback, if given, is told.
 */
public final class FileOpener {

    public interface FileOpenerCallback {
        /** A file of the binder was opened from its local path. */
        default void onFileOpened(String path, FeedResource resource) {
        }

        default void onFilesOpened(String folder, List<Attachment> files, boolean publicLink) {
        }

        /** A file of the device was picked: its local copy's path. */
        default void onFileResult(String path, FeedResource file) {
        }

        default void onFilesResult(String targetId, List<Attachment> files, boolean isFileLink) {
        }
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

    /** Opens the system's file picker; the picked file, copied into the app's cache, goes to the callback. */
    public static void open(Activity activity, FilesPresenter presenter, BaseEntity target,
                            FileOpenerCallback callback) {
        Picker picker = new Picker();
        picker.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(picker, "file_opener")
                .commit();
    }

    /** Opens a link of the binder's content with the app that views it. */
    public static void openUri(Activity activity, Uri uri, String binderId) {
        ActivityNav.viewFile(activity, uri);
    }

    /** The picker's request, made and answered by a fragment without a view. */
    public static class Picker extends Fragment {
        FileOpenerCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) { // a restored picker's request is still open
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A restored picker has lost its callback: the file has nowhere to go.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && callback != null) {
                File copy = MediaCopier.copyToLocal(getActivity(), data.getData(),
                        BinderClient.getInstance().getCachePath());
                if (copy != null) {
                    callback.onFileResult(copy.getPath(), null);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
