package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch in the branding colour.
 */
public class BrandingSwitch extends Switch {

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
