package com.belrazo.binder.framework.pager.image;

import android.graphics.Bitmap;

/**
 * A page shown in a pager, with the picture drawn of it.
 */
public class ImagePageHolder {
    /**
     * Set once at construction; getBitmap returns this same bitmap, not a copy.
     */
    private final Bitmap bitmap;

    public ImagePageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
