/*
 * Inserts a bitmap into the device's media store as an image with the given title and no
 * description; the returned uri is ignored.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Pictures saved to the device's gallery.
 */
public final class GalleryUtils {

    private GalleryUtils() {
    }

    public static void saveImage(Activity activity, Bitmap bitmap, String name) {
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, null);
    }
}
