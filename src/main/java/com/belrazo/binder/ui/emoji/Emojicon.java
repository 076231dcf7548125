package com.belrazo.binder.ui.emoji;

/**
 * An emoji as the panel offers it.
 */
public class Emojicon {
    /**
     * Fixed at construction; this text is what input() puts in.
     */
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
