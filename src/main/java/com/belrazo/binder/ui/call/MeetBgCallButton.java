/*
 * Lays out an icon above a centred label, built in code. setEnabled passes the state to both
 * children, so any state-based drawables or colour lists they hold switch with the button.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A round call button with its label under it.
 */
public class MeetBgCallButton extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The icon is added first, so it sits above the label in the vertical layout.
        addView(icon = new ImageView(context));
        addView(label = new TextView(context));
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setText(int stringRes) {
        label.setText(stringRes);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
