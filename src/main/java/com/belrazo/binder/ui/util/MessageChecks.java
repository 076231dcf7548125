package com.belrazo.binder.ui.util;

import android.util.Patterns;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;

import java.util.regex.Matcher;

/**
 * What a flow's list may show of a feed, what a feed says and who sent it.
 */
public final class MessageChecks {
    /** Feeds a flow's list shows: comments (102), files and attachments (260, 605, 606). */
    private static final int[] SUPPORTED = {102, 260, 605, 606};

    private MessageChecks() {
    }

    /** The comment a feed carries: a comment feed (102) is its own, else its flow, page, todo or binder comment. */
    public static Post getPost(Feed feed) {
        // A comment feed carries no comment object, so one is built from the feed's ids, with the
        // feed id as its item id.
        if (feed.getFeedType() == 102) {
            Post own = new Post();
            own.setObjectId(feed.getObjectId());
            own.setItemId(feed.getId());
            own.setBinderId(feed.getBinderId());
            return own;
        }
        Post post = feed.getFlowComment();
        if (post == null) {
            post = feed.getPageComment();
        }
        if (post == null) {
            post = feed.getTodoComment();
        }
        return post != null ? post : feed.getBoardComment();
    }

    /** The comment the feed shows. */
    public static Post getCommentSource(Feed feed) {
        return getPost(feed);
    }

    /**
     * The first web link in a message's text, which a tap on the message opens (as http when it names no scheme);
     * null for a voice clip or none.
     */
    public static String getWebLink(Post post) {
        // With no post, a voice clip or no text, the empty string is matched, so find fails and
        // null comes back.
        Matcher link = Patterns.WEB_URL.matcher(post == null || post.hasMedia() || post.getText() == null ? ""
                : post.getText());
        return !link.find() ? null : link.group().matches("(?i)[a-z]+://.*") ? link.group() : "http://" + link.group();
    }

    /** The sender's name. */
    public static String getDisplayName(Feed feed) {
        return DisplayNameUtils.getDisplayName(feed.getActor());
    }

    /** The message's text. */
    public static String getTextForCopy(Feed feed) {
        return CommentHelper.toEditText(feed.getBoardComment());
    }

    /** The user may act on the feed when the host's setting allows it. */
    public static boolean hasPermission(Feed feed, boolean allowed) {
        return allowed;
    }

    /**
     * Only the four types in SUPPORTED count; a feed of any other type is left out of the list.
     */
    public static boolean isSupportedFeed(Feed feed) {
        for (int type : SUPPORTED) {
            if (feed.getFeedType() == type) {
                return true;
            }
        }
        return false;
    }

    /** A feed announcing a signature file that the first feed of the list already shows. */
    public static boolean isSignatureCreatedFeed(Feed first, Feed feed) {
        // Never true for the first feed itself, or when either feed has no signature file.
        return first != null && feed != first && feed.getFeedSignatureFile() != null
                && first.getFeedSignatureFile() != null
                && feed.getFeedSignatureFile().getId().equals(first.getFeedSignatureFile().getId());
    }

    /** The files the feed added. */
    public static int getAttachmentCount(Feed feed) {
        // The list and the single file both count: two listed files and a single file give 3.
        return feed.getFiles().size() + (feed.getFile() != null ? 1 : 0);
    }
}
