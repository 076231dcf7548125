package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bubble of a first-use tip.
 */
public class FteBubble extends FrameLayout {

    public FteBubble(Context context, AttributeSet attrs) {
        // Behaves as a plain FrameLayout; this constructor is the one layout inflation uses.
        super(context, attrs);
    }
}
