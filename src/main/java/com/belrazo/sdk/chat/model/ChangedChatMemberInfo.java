package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.chat.impl.ChatMemberImpl;

/**
 * A member who joined, left or changed in a chat.
 */
public class ChangedChatMemberInfo {

    public enum ChangedStatus {
        JOINED, UPDATED, LEFT
    }

    private final ChangedStatus status;
    private final ChatMemberImpl member;

    public ChangedChatMemberInfo(ChangedStatus status, ChatMemberImpl member) {
        this.status = status;
        this.member = member;
    }

    public ChatMemberImpl getMember() {
        return member;
    }
}
