package com.belrazo.sdk.chat.model;

/**
 * Content sent in a chat, as the SDK hands it to a host app: a file's local path and name.
 */
public class ChatContent {
    private final String path;
    private final String name;

    /**
     * Both are kept as given; neither is checked for null.
     */
    public ChatContent(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
