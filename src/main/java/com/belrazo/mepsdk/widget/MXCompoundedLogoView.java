package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The app's logo (its launcher icon) placed within the view's width.
 */
public class MXCompoundedLogoView extends FrameLayout {
    private final ImageView logo;

    public MXCompoundedLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logo = new ImageView(context);
        // The application's icon, loaded once at construction.
        logo.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        addView(logo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /** Moves the logo to gravity (a Gravity value); animate eases it there. */
    public void setLogoGravity(int gravity, boolean animate) {
        LayoutParams params = (LayoutParams) logo.getLayoutParams();
        // Changing the params alone does not relayout; setLayoutParams below does.
        params.gravity = gravity;
        if (animate) {
            // The logo jumps to its new place and fades in there from alpha 0 over the default
            // duration; it does not slide.
            logo.setAlpha(0f);
            logo.animate().alpha(1f);
        }
        logo.setLayoutParams(params);
    }
}
