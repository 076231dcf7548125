/*
 * Builds a profile row in code: a label read from the layout's android:text, then an info text
 * that callers fill through setInfoText.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a profile: its label (the android:text attribute) and, at the end, an information text.
 */
public class MXProfileItemView extends LinearLayout {
    private final TextView info;

    public MXProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels; for example, density 2.0 gives 96 px.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        // The TypedArray is recycled right after its only read, since it is not used again.
        a.recycle();
        // Width 0 with weight 1 makes the label take all leftover width, which pushes the info
        // text to the row's end.
        addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        info = new TextView(context);
        addView(info);
    }

    public void setInfoText(String text) {
        info.setText(text);
    }
}
