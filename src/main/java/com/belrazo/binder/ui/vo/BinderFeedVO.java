package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

import org.parceler.Parcel;

/**
 * A feed of a binder to open (argument "BinderFeedVO").
 */
@Parcel
public class BinderFeedVO extends ConversationItemVO {

    public void setFeed(Feed feed) {
        setFeedId(feed.getId());
        setBinderId(feed.getBinderId());
    }

    public Feed getFeed() {
        // Rebuilt from the two ids only; nothing else of the feed is carried.
        return Feed.create(feedId, binderId);
    }
}
