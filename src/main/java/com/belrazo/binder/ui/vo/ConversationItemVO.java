package com.belrazo.binder.ui.vo;

/**
 * An item of a binder's conversation handed to a screen, by its ids.
 */
public class ConversationItemVO {
    /**
     * Package-private so that subclasses such as BinderFeedVO read the ids directly.
     */
    String feedId;
    String binderId;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }
}
