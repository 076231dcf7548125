package com.belrazo.binder.ui.chat;

import android.view.ViewTreeObserver;

/**
 * Scrolls the chat list to a row once the list has been laid out, then stops listening.
 */
class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ChatFragment fragment;
    private final int position;

    ScrollToPositionListener(ChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the scroll happens once per registration. Later layouts then no longer
        // pull the list back to this row.
        fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // position counts only adapter rows. Header rows come before them, so row 3 under one
        // header is selection 4.
        fragment.listView.setSelection(position + fragment.listView.getHeaderViewsCount());
    }
}
