package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.files.FilesPresenter;

import java.io.File;
import java.util.List;

/**
 * Picks a file of the device to attach to a message, a file or a page of a binder, and opens links.
 */
public final class FileOpener {

    /** Told of the picked file: its local path. */
    public interface FileOpenerCallback {
        void onFileResult(String path, FeedResource file);

        void onFilesResult(String targetId, List<Attachment> files, boolean isFileLink);
    }

    private FileOpener() {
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
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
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
