package com.belrazo.mepsdk.widget.country;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belrazo.mepsdk.R;

/**
 * A phone number field. The number is typed in international form with its country code
 * (e.g. +1 555 010 0199) and read back as E.164.
 */
public class EditPhoneNumberView extends FrameLayout {
    private final EditText input;
    /**
     * Null means nobody is told of changes.
     */
    private PhoneNumberWatcher watcher;

    public EditPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setHint(R.string.Phone_number_hint);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (watcher != null) {
                    // Called on every edit. Until the number passes isValid the watcher gets null.
                    watcher.onPhoneNumberChanged(isValid() ? new c.e.c.a.n(getE164Number()) : null);
                }
            }
        });
        addView(input);
    }

    /** For a country picker; this view has none (the code is typed with the number). */
    public void setFragmentManager(FragmentManager manager) {
    }

    public void setPhoneNumberWatcher(PhoneNumberWatcher watcher) {
        this.watcher = watcher;
    }

    public void setE164PhoneNumber(String number) {
        // setText fires the text watcher, so the watcher also hears a number set here.
        input.setText(number);
    }

    /** The typed number without spaces, dashes, dots or brackets, "+" first. */
    public String getE164Number() {
        // E.g. "+1 (555) 010-0199" gives "+15550100199". Other characters such as letters are kept
        // and fail isValid.
        String digits = input.getText().toString().replaceAll("[\\s\\-().]", "");
        // "1 555 010 0199" also gives "+15550100199"; an empty field gives "+".
        return digits.startsWith("+") ? digits : "+" + digits;
    }

    public String getInternationalNumber() {
        // The same text as the E.164 form, with no grouping.
        return getE164Number();
    }

    /** E.164: a country code and number, 8 to 15 digits, not starting with 0. */
    public boolean isValid() {
        // "+15550100199" has 11 digits after "+" and passes; "+" alone and "+0..." fail.
        return getE164Number().matches("\\+[1-9][0-9]{7,14}");
    }

    public interface PhoneNumberWatcher {
        void onPhoneNumberChanged(c.e.c.a.n phoneNumber);
    }
}
