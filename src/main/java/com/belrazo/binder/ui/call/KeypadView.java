/*
 * Builds its whole layout in code: four rows of three key buttons, then a row with hide and end
 * buttons. Key taps reach the registered listener as one-character strings. The hide and end
 * buttons get no handlers here; callers attach their own through the getters.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.common.framework.R;

/**
 * A phone's keypad: each key sends its tone in the call; under the keys, hide the keypad and end the call.
 */
public class KeypadView extends LinearLayout {
    private final Button hideButton, endButton;
    private OnKeypadListener listener;

    public interface OnKeypadListener {
        void sendDtmf(String dtmf);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Read three characters per row. Row 2 covers indexes 6 to 8, giving 7 8 9, and row 3
        // gives * 0 #.
        String keys = "123456789*0#";
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int i = row * 3; i < row * 3 + 3; i++) {
                final String key = keys.substring(i, i + 1);
                Button button = new Button(context);
                button.setText(key);
                // The listener is checked on each tap, so key presses before setOnKeypadListener,
                // or after it is set to null, do nothing.
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.sendDtmf(key);
                    }
                });
                // Zero width with weight 1 splits the row evenly among its buttons.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        LinearLayout bottom = new LinearLayout(context);
        hideButton = add(bottom, R.id.hideKeypadButton, R.string.Hide);
        endButton = add(bottom, R.id.dialpad_floating_action_button, R.string.End);
        addView(bottom);
    }

    private static Button add(LinearLayout parent, int id, int text) {
        Button button = new Button(parent.getContext());
        button.setId(id);
        button.setText(text);
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    public View getHideButton() {
        return hideButton;
    }

    public View getEndButton() {
        return endButton;
    }
}
