package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose icon is tinted with a chosen colour.
 */
public class BrandingImageButton extends ImageButton {

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomEnableColor(int color) {
        // Replaces any earlier filter. The icon's visible pixels take the colour (SRC_ATOP).
        setColorFilter(color);
    }
}
