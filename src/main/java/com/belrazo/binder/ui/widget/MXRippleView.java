package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the callee's picture while the call rings: a disc of the colour, shown while it rings.
 */
public class MXRippleView extends View {

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when it
        // starts or stops.
        setVisibility(INVISIBLE);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    public void startRipple() {
        setVisibility(VISIBLE);
    }

    public void stopRipple() {
        setVisibility(INVISIBLE);
    }
}
