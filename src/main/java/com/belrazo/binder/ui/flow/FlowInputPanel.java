/*
 * Wires the input box of a flow screen to a Listener. The send button passes the typed text and
 * clears the field, and the attach button passes itself as an anchor. attach must run first,
 * because every other method uses the views and activity it stores. The listener is read only when
 * a button is pressed, so it may be set before or after attach, and while it is null the event is
 * dropped.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.common.framework.R;

/**
 * The message input of a flow screen (in its layout_input_box): the text, a send button and the attachment
 * button; each tells the Listener.
 */
public class FlowInputPanel {

    public interface Listener {
        void onSendText(String text);

        boolean checkRecordPermission();

        void onRecordStarted();

        void onRecordCanceled();

        void onRecordStopped();

        void onAddAttachmentClicked(View anchor);

        void dismissAttachmentPicker();

        void onFileSelectorShown();

        void onFileSelectorHidden();

        void onCreateAudioFeed(String audioPath);

        void createAudioFile(String fileName, long byteSize);
    }

    private Activity activity;
    private View inputBox;
    private AutoCompleteTextView input;
    private View attachButton;
    private Listener listener;

    public static FlowInputPanel newInstance() {
        return new FlowInputPanel();
    }

    /**
     * Looks the views up under root; each id must be present there, because the results are used
     * without checks.
     */
    public void attach(Activity activity, View root) {
        this.activity = activity;
        inputBox = root.findViewById(R.id.layout_input_box);
        input = (AutoCompleteTextView) root.findViewById(R.id.et_flow_input);
        attachButton = root.findViewById(R.id.btn_flow_attach);
        root.findViewById(R.id.btn_flow_send).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendText(input.getText().toString());
            }
            // The field is cleared even when no listener took the text, and an empty text is still
            // passed on.
            input.setText("");
        });
        attachButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddAttachmentClicked(v);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hides the whole input box, not just the text field.
     */
    public void setInputHidden(boolean hidden) {
        inputBox.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setFileSelectorVisible(boolean visible) {
        attachButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Closes what the panel opened: the keyboard and the attachment picker. */
    public void hidePanels() {
        showKeyboard(false);
        if (listener != null) {
            listener.dismissAttachmentPicker();
        }
    }

    /**
     * Changes only the button's activated look; its visibility is set by setFileSelectorVisible.
     */
    public void onFileSelectorVisibilityChanged(boolean visible) {
        attachButton.setActivated(visible);
    }

    public void setMentionAdapter(MentionAdapter adapter) {
        input.setAdapter(adapter);
    }

    public void showKeyboard(boolean show) {
        // When showing, the focus moves to the field before the keyboard is requested; when
        // hiding, the field's window token is used.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (show) {
            input.requestFocus();
            imm.showSoftInput(input, 0);
        } else {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
