/*
 * An EditText set up for numeric input of at most six characters, centred with wide letter spacing
 * so the digits look spaced out. Every change to the text, including clearCode, ends in
 * afterTextChanged, which passes the whole current text to the code listener. The listener must
 * therefore check isComplete itself before using the code. A touch release on the enabled view
 * notifies the focus listener. The error flag only changes the text colour and is read back
 * through hasError.
 */
package com.belrazo.mepwl.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Entry for a six-digit verification code, shown spaced out; reports each change of the code.
 */
public class MXVerifyCodeView extends EditText {
    /**
     * Both the length filter and isComplete use this value, so changing it changes the maximum
     * entry and the completion test together.
     */
    private static final int DIGITS = 6;

    private boolean error;
    private OnCodeChangeListener codeListener;
    private OnChildFocusChangeListener focusListener;

    public interface OnCodeChangeListener {
        void onCodeChanged(MXVerifyCodeView view, String code);
    }

    public interface OnChildFocusChangeListener {
        void onFocusChanged(boolean focused);
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters set from layout attributes; a longer paste is cut to six digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.8f);
        setTextSize(24);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeListener != null) {
                    // Partial codes are sent too: "12" after two digits, and an empty string after
                    // clearCode.
                    codeListener.onCodeChanged(MXVerifyCodeView.this, s.toString());
                }
            }
        });
    }

    public void setOnCodeChangeListener(OnCodeChangeListener listener) {
        codeListener = listener;
    }

    /** Told when the user taps into the code again (back to its first digit). */
    public void setOnChildFocusChangeListener(OnChildFocusChangeListener listener) {
        focusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every release of a tap while enabled, whether or not focus actually changed,
        // and always reports true.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && focusListener != null) {
            focusListener.onFocusChanged(true);
        }
        return super.onTouchEvent(event);
    }

    public void setErrorEnabled(boolean enabled) {
        error = enabled;
        setTextColor(enabled ? Color.rgb(0xC6, 0x28, 0x28) : Color.BLACK);
    }

    public boolean hasError() {
        return error;
    }

    public boolean isComplete() {
        return length() == DIGITS;
    }

    /** The number of digits. */
    public int getmEtNumber() {
        return DIGITS;
    }

    public void clearCode() {
        setText("");
    }

    public void reset() {
        clearCode();
    }
}
