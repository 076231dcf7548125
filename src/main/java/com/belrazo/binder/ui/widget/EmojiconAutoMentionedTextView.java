package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * A message input that offers users to mention: typing "@" and the start of a name tells the listener the name
 * typed so far, and the list of its adapter completes the mention. It reports the delete key.
 */
public class EmojiconAutoMentionedTextView extends AutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onAutoMentioned(CharSequence searchText);
    }

    /** The same listener under the name the chat uses. */
    public interface AutoMentionListener extends OnAutoMentionedListener {
        void onAutoMention(CharSequence keyword);

        @Override
        default void onAutoMentioned(CharSequence searchText) {
            onAutoMention(searchText);
        }
    }

    public interface DelKeyEventListener {
        void onDelKeyPressed();
    }

    private OnAutoMentionedListener listener;
    private DelKeyEventListener delKeyListener;

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text before the cursor counts. getSelectionEnd returns -1 when there is
                // no selection, so it is clamped to 0.
                String typed = s.subSequence(0, Math.max(0, getSelectionEnd())).toString();
                int at = typed.lastIndexOf('@');
                // A mention is in progress while no space follows the last "@": "hi @ann" reports
                // "ann", a lone "@" reports "", and "hi @ann b" reports nothing.
                if (listener != null && at >= 0 && typed.indexOf(' ', at) < 0) {
                    listener.onAutoMentioned(typed.substring(at + 1));
                    showDropDown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** A picked mention replaces the "@" and the name typed, not the whole message. */
    @Override
    protected void replaceText(CharSequence mention) {
        Editable text = getText();
        int end = getSelectionEnd();
        // Searches back from the character just before the cursor; when there is no "@", the
        // mention is inserted at the cursor.
        int at = text.toString().lastIndexOf('@', Math.max(0, end - 1));
        text.replace(at < 0 ? end : at, end, mention);
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        delKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
            delKeyListener.onDelKeyPressed();
        }
        // The delete key still reaches the field after the listener has been told.
        return super.onKeyDown(keyCode, event);
    }
}
