package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * An icon of the meet screens.
 */
public class MeetImageView extends ImageView {

    /**
     * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from layout
     * XML.
     */
    public MeetImageView(Context context) {
        super(context);
    }
}
