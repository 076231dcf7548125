package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A branding button that is outlined unless setOutlineEnabled(false) makes it a filled one.
 */
public class BrandingOutlinedButton extends BrandingMaterialButton {

    public BrandingOutlinedButton(Context context) {
        this(context, null);
    }

    public BrandingOutlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the base constructor but before onFinishInflate, so the first branding already
        // draws an outline.
        outlined = true;
    }

    public void setOutlineEnabled(boolean enabled) {
        outlined = enabled;
        // Redraws at once, but does nothing to colours after clearBrandingColor.
        applyBrandingColor();
    }

    public void setCustomStrokeColor(int color) {
        // Kept only after clearBrandingColor. Before that, the next applyBrandingColor overwrites
        // it.
        setStrokeColor(color);
    }

    /** Drops the branding colours; the colours set afterwards stay. */
    public void clearBrandingColor() {
        clearBranding();
    }
}
