package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.ChatContent;

/**
 * Decides on content before it is added to a binder, answering through the filter.
 */
public interface OnChatContentFilteredListener {

    /**
     * The answer goes through filter rather than a return value, so it may come after this method
     * returns.
     */
    void onChatContentFiltered(ChatContent content, ChatContentFilter filter);
}
