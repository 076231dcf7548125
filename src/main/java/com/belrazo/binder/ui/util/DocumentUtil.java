package com.belrazo.binder.ui.util;

import android.widget.Toast;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.common.framework.R;

import java.io.File;

/**
 * Documents: local copies, their type, and where a todo went.
 */
public final class DocumentUtil {

    private DocumentUtil() {
    }

    /** Sets the file's type (e.g. "PDF") on the server. */
    public static void applyFileType(BinderFile file, String type) {
        new ItemManagerImpl().bind(file.getBinderId()).update(file.getId(), ItemManagerImpl.props("file_type", type),
                null);
    }

    /** Tells the user the todo was moved to the target binder. */
    public static void onTodoMoved(Binder3 source, Binder3 target, ChatSession todo) {
        Toast.makeText(AppResources.getAppContext(), AppResources.getString(R.string.Todo_moved_to, target.getName()),
                Toast.LENGTH_SHORT).show();
    }

    public static void onTodoCopied(Binder3 source, Binder3 target, ChatSession todo) {
        Toast.makeText(AppResources.getAppContext(), AppResources.getString(R.string.Todo_copied_to, target.getName()),
                Toast.LENGTH_SHORT).show();
    }

    /** Deletes every file the app keeps in its cache folder (downloaded documents included). */
    public static void clearCache() {
        // listFiles is null when the cache folder can't be listed, and then nothing is deleted.
        // The cache folder itself is kept.
        File[] files = AppResources.getAppContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a folder that still holds files.
        // listFiles is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed delete returns false and is passed over; the remaining files are still tried.
        file.delete();
    }
}
