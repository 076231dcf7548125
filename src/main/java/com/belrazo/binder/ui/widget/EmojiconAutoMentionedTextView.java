package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

/**
 * The chat's text input: after "@" it offers the adapter's members to mention (the word typed after "@" goes to
 * the auto-mention listener), and it reports the delete key.
 */
public class EmojiconAutoMentionedTextView extends MultiAutoCompleteTextView {

    public interface AutoMentionListener {
        void onAutoMention(CharSequence keyword);
    }

    public interface DelKeyEventListener {
        void onDelKeyPressed();
    }

    /** A mention is the word after "@". */
    private final Tokenizer mentions = new Tokenizer() {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int at = cursor;
            while (at > 0 && text.charAt(at - 1) != '@' && !Character.isWhitespace(text.charAt(at - 1))) {
                at--;
            }
            return at > 0 && text.charAt(at - 1) == '@' ? at : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return cursor;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    };
    private DelKeyEventListener delKeyListener;

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(mentions);
    }

    public void setOnAutoMentionedListener(final AutoMentionListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int cursor = getSelectionEnd();
                int start = mentions.findTokenStart(s, cursor);
                if (start < cursor) {
                    listener.onAutoMention(s.subSequence(start, cursor));
                }
            }
        });
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        delKeyListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && delKeyListener != null) {
            delKeyListener.onDelKeyPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
