package com.belrazo.binder.ui.chat;

/**
 * What the chat list reads from the chat's presenter.
 */
public interface ChatAdapterDataSource {

    /** Older feeds than those listed are on the server (the list does not start at the chat's beginning). */
    boolean hasOlderFeeds();

    /**
     * This is handed over as the extra of BEGINNING_EDIT, read when the edit button is tapped.
     */
    String getDescription();
}
