package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * The system's camera: a picture comes back as its bitmap (extra "data"), a video as its uri.
 */
public final class CameraLauncher {

    private CameraLauncher() {
    }

    public static void takePhoto(Fragment host, int requestCode) {
        // No output file is given, so the picture comes back as a small bitmap in "data", which
        // ActivityResultHelper saves.
        host.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public static void takeVideo(Fragment host, int requestCode) {
        // The video comes back as the result's data uri.
        host.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }
}
