package com.belrazo.binder.ui.vo;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;

/**
 * A feed as a list shows it.
 */
public class FeedVO {
    private final Feed feed;

    private FeedVO(Feed feed) {
        this.feed = feed;
    }

    public static FeedVO from(Feed feed) {
        return new FeedVO(feed);
    }

    public Feed getEntity() {
        return feed;
    }

    /** The signed-in user posted it. */
    public boolean isMine() {
        String actor = feed.getActorId();
        return actor != null && actor.equals(BinderClient.getSdk().getUserId());
    }

    /** Its binder may be read but not changed. */
    public boolean isReadOnly() {
        Binder2 binder = new Binder2();
        binder.setBinderId(feed.getBinderId());
        return binder.isReadOnly();
    }
}
