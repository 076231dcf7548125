package com.belrazo.binder.framework.pager.document;

import android.graphics.Bitmap;

import com.belrazo.binder.framework.pager.image.ImagePageHolder;

/**
 * A document's page shown in a pager, with the picture drawn of it.
 */
public class DocPageHolder extends ImagePageHolder {

    /**
     * This adds nothing to ImagePageHolder; the type only sets document pages apart.
     */
    public DocPageHolder(Bitmap bitmap) {
        super(bitmap);
    }
}
