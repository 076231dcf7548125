/*
 * A factory method builds a popup whose only content is a padded text label, sized to wrap it;
 * show places it over the activity's decor view and dismiss removes it.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.common.framework.R;

/**
 * The popup shown over the screen while a voice message is recorded by holding the talk button.
 */
public class FeedWidget {
    private final Activity activity;
    private final PopupWindow popup;

    private FeedWidget(Activity activity) {
        this.activity = activity;
        TextView text = new TextView(activity);
        text.setText(R.string.Recording);
        text.setPadding(48, 48, 48, 48);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static FeedWidget create(Activity activity) {
        return new FeedWidget(activity);
    }

    public void show() {
        // The decor view only supplies the window token; Gravity.CENTER with zero offsets puts the
        // popup in the middle of that window.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
