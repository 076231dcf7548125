package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A branding-tinted image with an on/off (activated) state, e.g. a bookmark.
 */
public class BrandingStateImageView extends BrandingImageView {

    /**
     * The only constructor takes layout attributes, so this view is built by inflation.
     */
    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
