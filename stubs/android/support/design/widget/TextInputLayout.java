// Stand-in for the design library's android.support.design.widget.TextInputLayout: a vertical
// LinearLayout around its EditText child. The hint goes onto that EditText; an enabled error shows as a
// text line below it.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private EditText mEditText;
    private CharSequence mHint;
    private TextView mErrorView;
    private boolean mErrorEnabled;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText becomes a plain child here and is never used for the hint, while the
        // library's TextInputLayout throws IllegalArgumentException when a second EditText is
        // added.
        if (child instanceof EditText && mEditText == null) {
            mEditText = (EditText) child;
            if (mHint != null) {
                mEditText.setHint(mHint);
            }
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    public void setErrorEnabled(boolean enabled) {
        if (enabled == mErrorEnabled) {
            return;
        }
        mErrorEnabled = enabled;
        if (enabled) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(Color.RED);
            mErrorView.setVisibility(GONE);
            super.addView(mErrorView, -1, generateDefaultLayoutParams());
        } else {
            removeView(mErrorView);
            mErrorView = null;
        }
    }

    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    /** A non-empty error turns the error line on; null or empty hides it. */
    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            if (mErrorView != null) {
                mErrorView.setText(null);
                mErrorView.setVisibility(GONE);
            }
            return;
        }
        setErrorEnabled(true);
        mErrorView.setText(error);
        mErrorView.setVisibility(VISIBLE);
    }
}
