/*
 * Asks a page for its thumbnail resource and, once a local path arrives, decodes that file into
 * the image view.
 */
package com.belrazo.binder.ui.util;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.Attachment;

/**
 * Pages' thumbnails shown in image views.
 */
public final class ThumbnailUtil {

    private ThumbnailUtil() {
    }

    public static void loadThumbnail(Attachment page, final ImageView view) {
        page.ensureResource("thumbnail", (requestId, path) -> {
            // A null path leaves the view's current image as it is.
            if (path != null) {
                view.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        });
    }
}
