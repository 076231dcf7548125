/*
 * Starts the system's content picker for openable files of any type; the chosen uri comes back to
 * the host fragment's onActivityResult under requestCode.
 */
package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The system's document picker, for any type of file.
 */
public final class FilePicker {

    private FilePicker() {
    }

    public static void pickFiles(Fragment host, int requestCode, boolean multiple) {
        // With multiple true, several picks arrive as the intent's clip data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        host.startActivityForResult(intent, requestCode);
    }
}
