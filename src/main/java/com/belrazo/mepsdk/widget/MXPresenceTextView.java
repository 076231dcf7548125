package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.mepsdk.presence.PresenceUtils;

/**
 * A presence: a dot in the status's colour (green available, red busy, grey otherwise) and a text.
 */
public class MXPresenceTextView extends TextView {

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text, or the status's name when the text is null. */
    public void setPresence(int status, String text) {
        // Any non-null text, even "", replaces the status's name.
        setText(text != null ? text : getContext().getString(PresenceUtils.getStatusResId(status)));
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // The same codes as PresenceUtils: 100 green, 200 red, any other grey, so an invisible
        // user (300) looks offline.
        dot.setColor(status == 100 ? Color.rgb(0x2e, 0x9e, 0x4f) : status == 200 ? Color.RED : Color.GRAY);
        // Size and padding are in pixels, not dp, so the dot looks smaller on denser screens.
        dot.setSize(24, 24);
        setCompoundDrawablePadding(12);
        setCompoundDrawablesRelativeWithIntrinsicBounds(dot, null, null, null);
    }
}
