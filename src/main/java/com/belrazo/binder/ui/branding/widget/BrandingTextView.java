/*
 * Adds no behaviour; only the two-argument inflation constructor exists, so it is made from
 * layouts.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in the app's branding.
 */
public class BrandingTextView extends TextView {

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
