package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * A link that switches a form between an email address and a phone number; its text names the
 * choice not currently selected.
 */
public class EmailPhoneNumberSwitch extends TextView {
    /**
     * Starts on the email side, matching the text set in the constructor.
     */
    private boolean phoneSelected;
    private boolean emailAllowed = true;
    private OnSelectedListener listener;

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.Use_phone_number);
        // A tap swaps the side, unless the screen sets its own click listener.
        setOnClickListener(v -> setPhoneSelected(!phoneSelected));
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects a side (phone only when email is not allowed) and tells the listener. */
    public void setPhoneSelected(boolean phone) {
        // When email is not allowed, every request lands on phone, so a tap keeps phone and still
        // tells the listener.
        phoneSelected = phone || !emailAllowed;
        setText(phoneSelected ? R.string.Use_email_address : R.string.Use_phone_number);
        // The listener hears every call, even when the side does not change.
        if (listener != null) {
            listener.onSelected(phoneSelected);
        }
    }

    public boolean isPhoneSelected() {
        return phoneSelected;
    }

    public void setEmailAllowed(boolean allowed) {
        // Allowing email again does not switch back; the view stays on phone until a side is
        // selected.
        emailAllowed = allowed;
        if (!allowed) {
            setPhoneSelected(true);
        }
    }

    public interface OnSelectedListener {
        void onSelected(boolean isPhone);
    }
}
