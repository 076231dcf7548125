package com.belrazo.binder.ui.emoji;

import android.view.View;

/**
 * The emoji panel's keys besides the emoji.
 */
public final class EmojiPanel {

    private EmojiPanel() {
    }

    /** Told when the panel's backspace key is tapped. */
    public interface EmojiListener {
        /**
         * Receives the backspace key's view.
         */
        void hideEmojicon(View view);
    }
}
