package com.belrazo.meetsdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a video track is rendered into: the engine adds its frame as a child.
 */
public class RenderViewGroup extends FrameLayout {

    /**
     * Code-only constructor: with no AttributeSet constructor, it cannot be inflated from XML.
     */
    public RenderViewGroup(Context context) {
        super(context);
    }
}
