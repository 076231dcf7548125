package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A labelled text field in the app's branding, with a settable error colour.
 */
public class BrandingTextInputLayout extends TextInputLayout {
    /**
     * Boxed so that null means no custom colour; the default error colour then stays.
     */
    private Integer errorColor;

    public BrandingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false keeps the hint in its normal colour while the field is disabled. */
    public void setHintDisabledColorEnabled(boolean enabled) {
        EditText edit = getEditText();
        if (!enabled && edit != null) {
            // This pins the hint to its default colour for every state, so disabling no longer
            // greys it; true leaves the colours alone.
            edit.setHintTextColor(edit.getHintTextColors().getDefaultColor());
        }
    }

    public void setCustomErrorColor(int color) {
        errorColor = color;
    }

    @Override
    public void setError(CharSequence error) {
        // The superclass runs first so that the error label exists before it is recoloured.
        super.setError(error);
        // The error label is taken to be the last child, and is recoloured only when it is a
        // TextView other than the field itself.
        View last = getChildAt(getChildCount() - 1);
        if (errorColor != null && isErrorEnabled() && last instanceof TextView && last != getEditText()) {
            ((TextView) last).setTextColor(errorColor);
        }
    }
}
