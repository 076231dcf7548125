package com.belrazo.binder.ui.chat;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.FeedVO;

import java.util.List;

/**
 * The chat screen as its presenter drives it: the feeds it lists, the banners and the errors it shows.
 */
public interface ChatView {

    /** The first page of feeds, oldest first. */
    void setListItems(List<Feed> feeds);

    /** Older feeds (onTop) or feeds from others. */
    void onFeedsLoaded(List<Feed> feeds, boolean onTop, boolean animate);

    /** Feeds that arrived; the user's own are added to the list (isSelf), the others' stop their typing. */
    void onFeedsUpdated(List<Feed> feeds, boolean isSelf);

    /** Feeds whose content changed. */
    void updateItems(List<Feed> feeds);

    /**
     * The removed feeds may carry only their id.
     */
    void onFeedsRemoved(List<Feed> feeds);

    void refreshAdapter();

    void refreshFlowItem(FeedVO feed);

    void scrollToBottom();

    /**
     * When false, new feeds from others also raise the unread banner.
     */
    boolean isScrolledToEnd();

    void scrollToFeed(BaseEntity feed, boolean loadIfMissing);

    /**
     * The feed the chat was opened at, set before the first page is listed.
     */
    void setPendingFeed(Feed feed);

    void hideLoadMoreProgress();

    void showEmptyView();

    /** New feeds from others while the user reads older ones. */
    void setUnreadBanner(boolean show, int count);

    /** Another member is typing. */
    void postCallFeedMessage(Actor actor, long timestamp);

    /** The binder's members to mention. */
    void updateMentionList(List<Actor> members);

    void onItemsChanged(List<Actor> actors);

    /** The voice feed a recording is for. */
    void onStartRecording(Feed feed);

    /** The input is ready (showPlaceHolder: the binder cannot be written to). */
    void updateToolbar(boolean animate, boolean showPlaceHolder);

    void resetEmojiButton();

    void updatePendingInvites(int count);

    void showPendingDocuments(int count);

    void showActiveTransactions(int count);

    void updateUserRelationPending(boolean pending);

    void updateLoading(UserBinder binder, boolean loading);

    /**
     * isRefresh is false on the first showing and true after each change.
     */
    void onBinderUpdated(BinderObject binder, boolean isRefresh);

    void setupChatHeader(BinderObject binder);

    void onBinderEmail(String email);

    void onResourceCopied(UserBinder target, boolean stay);

    void onCopyFailed();

    void onMoveSuccess(UserBinder target);

    void showMoveFailed();

    void showResourceSharingError(int errorCode, String message);

    void showPagesSharingError(int errorCode, String message);

    /**
     * A request failed; the presenter keeps it for its retry.
     */
    void showNetworkError(int errorCode);

    /**
     * The binder failed to load; retryLoad loads it again.
     */
    void onBinderError(int errorCode, UserBinder binder);

    void addLoadListener(BinderInteractor.BinderLoadListener listener);
}
