package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.mvp.ActionBarConfig;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.framework.base.ActionBarConfigProvider;
import com.belrazo.common.framework.R;

/**
 * A screen's bar: a left button (btn_left_text), the title, and on the right a button (btn_right_text) or the
 * screen's own views; a button shows once it has a text. The screen's fragment configures it and hears its clicks.
 */
public class ActionBarView extends LinearLayout {
    private final TextView left, title, rightButton;
    private final FrameLayout right;

    public ActionBarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        left = button(R.id.btn_left_text);
        addView(left);
        title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the title take whatever space the buttons leave, ellipsized
        // at the end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = new FrameLayout(context);
        rightButton = button(R.id.btn_right_text);
        right.addView(rightButton);
        addView(right);
    }

    private TextView button(int id) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setPadding(24, 0, 24, 0); // a line's height fits the bar
        // Both buttons stay hidden until setLeftButtonText or setRightButtonText gives them a
        // text.
        button.setVisibility(GONE);
        return button;
    }

    /**
     * Puts the fragment's bar in the activity's action bar when it asks for one (a core.mvp.BaseFragment's
     * getActionBarConfig or an ActionBarConfigProvider's configurer); its buttons' clicks go to the fragment.
     */
    public static void install(Activity activity, Fragment fragment) {
        // A BaseFragment's own config is tried first; the provider's configurer is asked only when
        // that config is null.
        ActionBarConfig config = fragment instanceof BaseFragment ? ((BaseFragment<?>) fragment).getActionBarConfig(false)
                : null;
        if (config == null && fragment instanceof ActionBarConfigProvider) {
            config = ((ActionBarConfigProvider) fragment).getActionBarConfigurer(false);
        }
        ActionBar bar = activity.getActionBar();
        // With no config or no action bar, the activity's bar is left as it was.
        if (config == null || bar == null) {
            return;
        }
        ActionBarView view = new ActionBarView(bar.getThemedContext()); // drawn in the bar's own text colours
        // Listeners are set before configure, so a listener that configure sets replaces the
        // fragment's.
        if (fragment instanceof OnClickListener) {
            view.setLeftButtonListener((OnClickListener) fragment);
            view.rightButton.setOnClickListener((OnClickListener) fragment);
        }
        config.configure(view);
        // The platform title is hidden so that only this view's title shows.
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButtonText(int resId) {
        left.setText(resId);
        left.setVisibility(VISIBLE);
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
        rightButton.setVisibility(VISIBLE);
        showRightButton(true);
    }

    /** The screen's own views in place of the right button. */
    public void setRightCustomizeLayout(View view) {
        // This takes the right button out of the bar; a later setRightButtonText changes a button
        // that is no longer shown.
        right.removeAllViews();
        right.addView(view);
        showRightButton(true);
    }

    /**
     * Shows or hides the whole right area, button and custom views alike.
     */
    public void showRightButton(boolean show) {
        right.setVisibility(show ? VISIBLE : GONE);
    }

    public void hideRightButton() {
        showRightButton(false);
    }

    public void hideLeftButton() {
        left.setVisibility(GONE);
    }

    /** Shows the back button, with the text given (0: "Back"). */
    public void showLeftButton(int textRes) {
        setLeftButtonText(textRes == 0 ? R.string.Back : textRes);
    }
}
