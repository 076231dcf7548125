/*
 * Colours only the thumb, chosen by checked state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.framework.theme.ThemeManager;

/**
 * A switch in the branding colour when on.
 */
public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first matching state set wins. Checked gives the theme's accent colour, read once
        // here; the empty set matches every other case and gives a fixed grey.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{ThemeManager.getInstance().getAccentColor(), 0xFFBDBDBD}));
    }
}
