package com.belrazo.binder.ui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.belrazo.common.framework.R;

/**
 * The emoji panel, a child of the fragment that holds the text input: a tap on an emoji goes to that fragment
 * (an EmojiClickListener), as does the backspace key (an EmojiPanel.EmojiListener).
 */
public class EmojiAdapter extends Fragment {
    /**
     * The panel offers these in this order, one key each, filled row by row.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0D",
            "\uD83D\uDE22", "\uD83D\uDE2E", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F",
            "\uD83C\uDF89", "\u2705"};

    /**
     * The parent fragment must implement this, or a tap on an emoji throws ClassCastException.
     */
    public interface EmojiClickListener {
        void insertEmojicon(Emojicon emojicon);
    }

    public static EmojiAdapter newInstance() {
        return new EmojiAdapter();
    }

    /** Puts the emoji in place of the input's selection. */
    public static void input(EditText input, Emojicon emojicon) {
        // With no cursor a selection end is -1, so it is clamped to 0. The ends may come in either
        // order, and replace needs start <= end.
        int start = Math.max(input.getSelectionStart(), 0), end = Math.max(input.getSelectionEnd(), 0);
        input.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /** Deletes the selection, or the character (or emoji) before the cursor. */
    public static void backspace(EditText input) {
        Editable text = input.getText();
        // With no cursor both are -1, so neither branch runs and nothing is deleted.
        int start = input.getSelectionStart(), end = input.getSelectionEnd();
        if (start != end) {
            // A selection made backwards has start > end, so it is ordered before deleting.
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            // Steps back one code point, so a surrogate pair goes as a whole. For example, with
            // the cursor at 3 after "a" and a two-char emoji, chars 1 to 3 are deleted.
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        // Seven keys to a row. The backspace key comes after the emoji, so it lands wherever the
        // count leaves it.
        grid.setColumnCount(7);
        for (String emoji : EMOJI) {
            Button key = new Button(getActivity());
            key.setText(emoji);
            key.setOnClickListener(v -> ((EmojiClickListener) getParentFragment()).insertEmojicon(new Emojicon(emoji)));
            grid.addView(key);
        }
        Button backspace = new Button(getActivity());
        backspace.setId(R.id.btn_emoji_backspace);
        backspace.setText("\u232B");
        // The parent fragment must also implement EmojiPanel.EmojiListener, or this cast throws.
        backspace.setOnClickListener(v -> ((EmojiPanel.EmojiListener) getParentFragment()).hideEmojicon(v));
        grid.addView(backspace);
        return grid;
    }
}
