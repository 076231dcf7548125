package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A detail of a profile (e.g. the email): label, value, and an action text at the end ("Verify").
 */
public class MXProfileDetailItemView extends MXProfileItemView {
    private final TextView action;

    public MXProfileDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        action = new TextView(context);
        action.setText(R.string.Verify);
        // 24 px of space between the information text and the action.
        action.setPadding(24, 0, 0, 0);
        // Added after the label and the information text, so it sits at the end of the row.
        addView(action);
    }

    public TextView getRightTextView() {
        return action;
    }

    public void setSubtitle(String subtitle) {
        setInfoText(subtitle);
    }

    /** The first row of its group has no space above it. */
    public void setFirstItem(boolean first) {
        // 8 dp above every row but the first, e.g. 24 px at density 3; the other paddings are
        // kept.
        setPadding(getPaddingLeft(), first ? 0 : (int) (8 * getResources().getDisplayMetrics().density),
                getPaddingRight(), getPaddingBottom());
    }
}
