package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;

/**
 * What a feed says and who sent it.
 */
public final class MessageChecks {

    private MessageChecks() {
    }

    /** The sender's name. */
    public static String getDisplayName(Feed feed) {
        return DisplayNameUtils.getDisplayName(feed.getActor2());
    }

    /** The message's text. */
    public static String getTextForCopy(Feed feed) {
        return CommentHelper.toEditText(feed.getBoardComment());
    }

    /** The comment the feed shows: on a page, on a todo, or in the chat. */
    public static Post getCommentSource(Feed feed) {
        Post post = feed.getPageComment();
        if (post == null) {
            post = feed.getTodoComment();
        }
        return post != null ? post : feed.getBoardComment();
    }

    /** The files the feed added. */
    public static int getAttachmentCount(Feed feed) {
        return feed.getFiles().size() + (feed.getFile() != null ? 1 : 0);
    }
}
