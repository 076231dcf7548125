package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The chat of one binder: its feeds from the server, what the user sends, edits and deletes there, and the
 * members' typing. Mentions are the ids of the members a text names.
 */
public interface ChatPresenter {

    void setBinder(Binder3 binder);

    /** Starts following the binder's feeds for the view. */
    void setView(ChatView view);

    void setAutoRefresh(boolean autoRefresh);

    void detach();

    void cleanup();

    /** The chat is on screen. */
    void setActive(boolean active);

    boolean isActive();

    /** The first feeds have been shown. */
    boolean isReady();

    boolean isLoading();

    Binder3 getUserBinder();

    /** The feed (by its sequence) to show first. */
    void setTargetSequence(String type, long sequence);

    boolean isMember();

    boolean isDirectConversation();

    /** The list shows the newest feed first. */
    boolean isReversed();

    boolean isTwoFactorDisabled();

    boolean isAddFileAllowed();

    boolean canShowUnreadIndicator();

    /** Feeds changed since the list was last built. */
    boolean hasUpdates();

    void loadMore(boolean older);

    void loadMoreFeeds(boolean older, int count, boolean animate);

    /** Loads the newest feeds, or those around a sequence. */
    void loadFeeds(String type, Long sequence);

    void refreshFeeds();

    void clearNewFeedCount();

    void setViewingHistory(boolean viewingHistory);

    void retry();

    void retryLoad(Binder3 binder);

    /** A todo from the input's to-do option. */
    void sendText(String text, List<String> mentions);

    void sendMessage(String text, String richText, long silentUntil, Feed replyTo, List<String> mentions);

    /** New text for the comment of a feed. */
    void sendComment(Feed feed, String text, List<String> mentions);

    void sendTodoComment(Feed feed, String text, List<String> mentions);

    void sendReply(Feed feed, String text, List<String> mentions);

    void createTodo(Feed feed, String name, List<String> mentions);

    void setSending(boolean sending);

    void onTypingActivity();

    void onMentionTriggered();

    /** Prepares the voice feed a recording to path is for; the view is told through onStartRecording. */
    void prepareRecording(String path);

    void uploadAudio(Feed feed, String path, long durationMs, String name);

    void setRecording(boolean recording);

    void deleteFeed(Feed feed, boolean force);

    void deletePages(Feed feed);

    void deleteFlowAttachment(Feed feed);

    void deleteTodoAttachment(Feed feed);

    void deleteChatReply(Feed feed);

    void deletePageComment(Feed feed);

    void deleteTodoReply(Feed feed);

    void deletePureTodo(Feed feed);

    void cancelUploading(Feed feed);

    void deleteSignFile(Feed feed);

    void dialMissedCall(Actor actor);

    void setFavorite(Feed feed, boolean favorite);

    void updateFlow(BinderFlow flow, boolean completed);

    void openMeet(Feed feed, UserBinder meet, long recordingSequence);

    void openFile(BinderFile file, Attachment page);

    void openResource(Feed feed, FeedResource resource);

    void openInBinder(Binder3 binder);

    void showEmailToBinder();

    void linkBotAccount(Feed feed);

    void sendBotPostback(Feed feed, String text, String payload, String extra, String userId);

    /** True when the message names an action the presenter ran. */
    boolean handleAction(String message, String objectId, String itemId);

    void seekToTime(long millis);

    void setResourcesToCopy(List<BinderFile> files);

    /** Copies the files set by setResourcesToCopy into the binder picked. */
    void copyResources(Binder3 target);

    boolean shouldSelectBinder();

    void setForwardSession(ChatSession todo);

    void handleFileResult(String name, FeedResource file);

    void handleFilesResult(String messageId, List<Attachment> files, boolean isLink);

    boolean handleShareError(int errorCode, String message);

    boolean notifyInviteCallback();

    void resendInvitation(View view);

    /** True when the presenter opened the member. */
    boolean onMemberClicked(Actor member);

    void updateDescription(String description);
}
