package com.belrazo.sdk.chat.model;

/**
 * Content sent in a chat, as the SDK hands it to a host app.
 */
public class ChatContent {
}
