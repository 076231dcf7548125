package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * A text field in the app's branding.
 */
public class BrandingTextInputEditText extends TextInputEditText {

    /**
     * This is the only constructor, so the field is built by inflation.
     */
    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A fixed ending the field would show after what is typed; the app's fields have none (the
     * login screen adds the site suffix itself), so a field holding only it is empty.
     */
    public String getCustomSuffix() {
        return "";
    }
}
