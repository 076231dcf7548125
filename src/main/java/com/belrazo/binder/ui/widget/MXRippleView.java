package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading from the callee's picture while the call rings: a disc of the colour that fades in and out.
 */
public class MXRippleView extends View {
    private boolean rippling;

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void startRipple() {
        rippling = true;
        setVisibility(VISIBLE);
        pulse();
    }

    private void pulse() {
        if (rippling) {
            animate().alpha(getAlpha() < 1 ? 1f : 0.3f).setDuration(600).withEndAction(this::pulse);
        }
    }

    public void stopRipple() {
        rippling = false;
        animate().cancel();
        setVisibility(INVISIBLE);
    }
}
