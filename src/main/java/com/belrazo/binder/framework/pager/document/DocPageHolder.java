package com.belrazo.binder.framework.pager.document;

import android.graphics.Bitmap;

/**
 * A page shown in a pager, with the picture drawn of it.
 */
public class DocPageHolder {
    private final Bitmap bitmap;

    public DocPageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
