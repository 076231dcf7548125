package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ImageEntity;

import java.util.ArrayList;

/**
 * The binder screen as its presenter drives it. The defaults are states the binder screen does not show itself
 * (the chat tab and the host show them).
 */
public interface ConversationView {

    /** The binder is loaded: the screen shows its tabs. */
    void onViewReady();

    /** The screen can open content now (deep links wait for it). */
    void onReady();

    /**
     * Title and subtitle are set separately, so changing one leaves the other as it was.
     */
    void setTitle(String title);

    void setSubtitle(String subtitle);

    void showProgress();

    void hideProgress();

    void showConnecting();

    void showStarting();

    void showImportingDialog();

    void dismissImportingDialog();

    /**
     * Takes the failing operation's error code with its message; onInviteFailed does the same for
     * invites.
     */
    void onFileError(int code, String message);

    void showInviteSent();

    void onInviteFailed(int errorCode, String message);

    void notifyBinderUpdated();

    void postFeedEvent(Feed feed);

    void openFlow(BinderFlow flow);

    void openFile(BinderFile file);

    void openAttachment(Attachment attachment);

    void onEntityClick(ImageEntity entity);

    void openTodoDetail(ChatSession todo);

    /** Owners may also hand the binder over; the screen shows the same confirmation. */
    default void onMembersInvitedWithDelegate() {
        showInviteSent();
    }

    /**
     * This and the defaults below do nothing on the binder screen. A screen that shows one of
     * these states overrides it.
     */
    default void setMemberCount(int count) {
    }

    default void setCallButtonEnabled(boolean enabled) {
    }

    default void showMemberPicker(ArrayList<com.belrazo.binder.ui.vo.ConversationItem> members) {
    }

    default void onCallStarted(Actor peer) {
    }

    default void onCallFailed() {
    }

    default void onMeetStarted(String url) {
    }

    default void refreshBinderInfo() {
    }

    default void refreshContent() {
    }

    default void resetContent() {
    }

    /**
     * Passes the feed along with a sequence number; the default ignores both.
     */
    default void refreshFeeds(Feed feed, long sequence) {
    }

    default void setGroupFeaturesEnabled(boolean enabled) {
    }

    default void invalidateMenu() {
    }

    default void setBinderOptionsVisible(boolean visible) {
    }

    /** Shows the Todo tab when the organization shows todos (its Show_Todo setting). */
    void onTodoEnabled(boolean enabled);

    default void setMessagingEnabled(boolean enabled) {
    }
}
