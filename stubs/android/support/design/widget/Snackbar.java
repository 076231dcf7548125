// Stand-in for the support library's android.support.design.widget.Snackbar: a bar with a message and
// an optional action, laid over the bottom of the view it is made for (that view when it is a
// FrameLayout, else its nearest FrameLayout parent), removed after its duration or when its action is
// tapped.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;
    private Callback callback;

    /** What a snackbar tells about its life. */
    public static class Callback {
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        TextView message = new TextView(parent.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, int resId, int duration) {
        View v = view;
        // This loop stops at the first FrameLayout going up, while the support library prefers a
        // CoordinatorLayout or the content frame.
        while (!(v instanceof FrameLayout)) {
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                break;
            }
            v = (View) p;
        }
        return new Snackbar((ViewGroup) v, view.getResources().getText(resId), duration);
    }

    public Snackbar addCallback(Callback callback) {
        // This replaces an earlier callback; the support library keeps a list and calls each one.
        this.callback = callback;
        return this;
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        Button action = new Button(parent.getContext());
        action.setText(resId);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss(Callback.DISMISS_EVENT_ACTION);
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        // The bar is shown at once with no queue, unlike the support library, which shows one
        // snackbar at a time.
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(() -> dismiss(Callback.DISMISS_EVENT_TIMEOUT), duration == LENGTH_LONG ? 2750 : 1500);
    }

    private void dismiss(int event) {
        if (bar.getParent() == parent) {
            parent.removeView(bar);
            if (callback != null) {
                callback.onDismissed(this, event);
            }
        }
    }
}
