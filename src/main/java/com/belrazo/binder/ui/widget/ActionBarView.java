package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * A screen's own action bar: a back button (btn_left_text), the title, and the screen's views on the right.
 */
public class ActionBarView extends LinearLayout {
    private final TextView leftButton;
    private final TextView titleView;
    private final FrameLayout right;

    public ActionBarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new TextView(context);
        leftButton.setId(R.id.btn_left_text);
        leftButton.setText(R.string.Back);
        leftButton.setPadding(24, 24, 24, 24);
        titleView = new TextView(context);
        right = new FrameLayout(context);
        addView(leftButton);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightCustomizeLayout(View view) {
        right.removeAllViews();
        right.addView(view);
        showRightButton(true);
    }

    public void showRightButton(boolean show) {
        right.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideRightButton() {
        showRightButton(false);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(GONE);
    }

    /** Shows the back button, with the text given (0: "Back"). */
    public void showLeftButton(int textRes) {
        leftButton.setText(textRes == 0 ? R.string.Back : textRes);
        leftButton.setVisibility(VISIBLE);
    }
}
