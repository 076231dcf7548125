/*
 * Keeps a checked flag on an image button and copies it into the view's activated state, so
 * state-based drawables can show whether it is checked.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An image button that a tap checks and unchecks (before its click listener runs).
 */
public class CheckableImageButton extends ImageButton implements Checkable {
    private boolean checked;

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setActivated(checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggled first so the click listener, run by super.performClick, already sees the new
        // state.
        toggle();
        return super.performClick();
    }
}
