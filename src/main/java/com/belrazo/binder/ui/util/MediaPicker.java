/*
 * Opens the system's content picker from a fragment for images or videos. The chosen items come
 * back to the host fragment's onActivityResult under the given request code.
 */
package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The system's gallery, for pictures or videos.
 */
public final class MediaPicker {

    private MediaPicker() {
    }

    public static void pickImages(Fragment host, int requestCode, boolean multiple) {
        pick(host, "image/*", requestCode, multiple);
    }

    public static void pickVideos(Fragment host, int requestCode, boolean multiple) {
        pick(host, "video/*", requestCode, multiple);
    }

    /**
     * Both public methods end here, with ACTION_GET_CONTENT and a MIME wildcard. The multiple flag
     * goes into EXTRA_ALLOW_MULTIPLE.
     */
    private static void pick(Fragment host, String type, int requestCode, boolean multiple) {
        host.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), requestCode);
    }
}
