package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belrazo.binder.framework.theme.ThemeManager;

/**
 * A user's avatar: a round badge in the brand colour holding the user's initials (see AvatarHelper).
 */
public class MXCoverView extends TextView {

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The brand colour is read once at construction; a later theme change does not repaint the
        // badge.
        circle.setColor(ThemeManager.getInstance().getBrandingColor());
        setBackground(circle);
        setGravity(Gravity.CENTER);
        // White centred text; the initials are set by whoever uses the view.
        setTextColor(Color.WHITE);
    }
}
