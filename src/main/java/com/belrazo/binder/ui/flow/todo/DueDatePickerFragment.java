/*
 * Adds, when its arguments ask for it, one extra button in front of the library dialog's own
 * buttons. The button reports to a listener set from outside and then dismisses the dialog whether
 * or not a listener is set.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.common.framework.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * The date picker of a due date or a reminder; with the argument "showCustomButton" it also has a Clear button,
 * which tells its listener (with the dialog's tag) and closes.
 */
public class DueDatePickerFragment extends DatePickerDialog {

    public interface OnCustomButtonClickListener {
        void onCustomButtonClick(String dialogTag, View anchor);
    }

    private OnCustomButtonClickListener customListener;

    public void setOnCustomButtonClickListener(OnCustomButtonClickListener listener) {
        customListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no arguments, or with the flag false, the dialog stays exactly as the library
        // builds it.
        if (getArguments() != null && getArguments().getBoolean("showCustomButton")) {
            // The new button goes into the group that holds the library's Cancel button, so it
            // sits in the same row. Index 0 puts it first.
            ViewGroup buttons = (ViewGroup) view.findViewById(com.wdullaer.materialdatetimepicker.R.id.cancel)
                    .getParent();
            Button clear = new Button(getActivity());
            clear.setId(R.id.btn_custom);
            clear.setText(R.string.Clear);
            clear.setOnClickListener(v -> {
                if (customListener != null) {
                    // The tag is the one the dialog was shown with, so one listener can tell
                    // several pickers apart.
                    customListener.onCustomButtonClick(getTag(), v);
                }
                dismiss();
            });
            buttons.addView(clear, 0);
        }
        return view;
    }
}
