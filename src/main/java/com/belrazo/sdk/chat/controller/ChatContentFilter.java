package com.belrazo.sdk.chat.controller;

/**
 * A content filter's answer about one piece of content: take it, or leave it out.
 */
public interface ChatContentFilter {

    void handle(boolean accept);
}
