/*
 * Shows one text box filled from the "BubbleTagData" argument and an OK button. The button writes
 * the edited text into that same object, or into a new one when the argument has none. It then
 * returns the object to the host activity under the same key with RESULT_OK and finishes the
 * activity.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.common.framework.R;

/**
 * Writes a bubble tag's text ("BubbleTagData" in and out); Done hands it back.
 */
public class BubbleTagFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be set before the view is made; a missing "BubbleTagData" entry is
        // allowed and leads to a fresh object on OK.
        final BubbleTagData data = getArguments().getParcelable("BubbleTagData");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(getActivity());
        text.setText(data == null ? null : data.text);
        root.addView(text);
        Button done = new Button(getActivity());
        done.setText(R.string.OK);
        done.setOnClickListener(v -> {
            // Reusing the passed object keeps every field other than text as it came in.
            BubbleTagData result = data == null ? new BubbleTagData() : data;
            result.text = text.getText().toString();
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("BubbleTagData", result));
            getActivity().finish();
        });
        root.addView(done);
        return root;
    }
}
