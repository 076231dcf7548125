package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.AppResources;

import java.io.File;

/**
 * Local copies of documents.
 */
public final class DocumentUtil {

    private DocumentUtil() {
    }

    /** Deletes every file the app keeps in its cache folder (downloaded documents included). */
    public static void clearCache() {
        File[] files = AppResources.getAppContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
