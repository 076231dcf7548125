/*
 * Edits a binder description in a single text field prefilled with the current description.
 * newInstance stores that text in the fragment's arguments, and onCreateDialog reads it back into
 * the field. Save trims the text and passes it to the presenter's updateDescription, while Cancel
 * only closes the dialog.
 */
package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.belrazo.common.framework.R;

/**
 * Edits the binder's description; Save hands the new text to the chat's presenter.
 */
public class DescriptionEditorDialog extends DialogFragment {
    private ChatPresenter presenter;

    public static DescriptionEditorDialog newInstance(String description) {
        DescriptionEditorDialog dialog = new DescriptionEditorDialog();
        Bundle args = new Bundle();
        args.putString("description", description);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The presenter is a plain field and is not kept in the arguments, so a fragment the system
     * re-creates has no presenter until this is called again.
     */
    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        text.setId(R.id.editText);
        text.setText(getArguments().getString("description"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Description)
                .setView(text)
                .setPositiveButton(R.string.Save, (d, which) -> {
                    // Without a presenter, Save closes the dialog and the edit is dropped.
                    if (presenter != null) {
                        // Trimming turns "  Q3 plan " into "Q3 plan". An all-blank entry becomes
                        // an empty string and is still passed on.
                        presenter.updateDescription(text.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
