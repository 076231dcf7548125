package com.belrazo.binder.ui.vo;

/**
 * A member of a conversation, as a picker lists it.
 */
public interface ConversationItem {
    void setObjectId(String objectId);

    void setId(String id);
}
