/*
 * Tints the whole image through a colour filter, using either a caller's colour or the theme's
 * branding colour as read at the moment applyBrandingTint runs. Whichever call comes last wins.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.framework.theme.ThemeManager;

/**
 * An image tinted with the branding colour or a chosen one.
 */
public class BrandingImageView extends ImageView {

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomEnableColor(int color) {
        setColorFilter(color);
    }

    public void applyBrandingTint() {
        setColorFilter(ThemeManager.getInstance().getBrandingColor());
    }
}
