/*
 * Each getter hands the chat screens one host object: the screen settings, the extra tabs, or a
 * listener for a single event or user action. The listener type follows what the screen passes
 * along. An EventListener carries something that happened, such as a deletion or a change of
 * members. An ActionListener gets the tapped view and its subject. Filter and callback interfaces
 * are used where the host's answer feeds back into the screen.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.List;

/**
 * The hooks a host app sets on one chat (registered with ActionListenerManager); a null hook leaves the default.
 */
public abstract class ChatControllerImpl implements ChatController {

    public abstract ChatConfig getChatConfig();

    public abstract List<ChatTab> getExtraTabs();

    public abstract EventListener<Void> getOnChatDeleteEventListener();

    public abstract ActionListener<TodoImpl> getOpenTodoActionListener();

    public abstract EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener();

    /**
     * The listener answers through the ChatContentFilter it is given, so it may decide after it
     * returns.
     */
    public abstract OnChatContentFilteredListener getChatContentFilteredListener();

    public abstract EventListener<UploadFilesData> getUploadFilesDataEventListener();

    public abstract ActionListener<Void> getMoreFilesActionListener();

    public abstract ChatMessageFilter getChatMessageFilter();

    public abstract ResendInviteCallback getResendInviteCallback();

    public abstract EventListener<ChatImpl> getCopyFileEventListener();

    public abstract CallButtonListener getCallButtonListener();

    public abstract ActionListener<MeetImpl> getEditMeetActionListener();

    public abstract ActionListener<Void> getAddFilesActionListener();

    /** Runs the host's second-factor check; the callback gets whether it passed. */
    public abstract ActionListener<ApiCallback<Boolean>> get2FAActionListener();

    public abstract ActionListener<UserImpl> getMemberAvatarLongClickedActionListener();

    public abstract ActionListener<Actor> getResendInvitationActionListener();

    public abstract ActionListener<MeetImpl> getJoinMeetActionListener();

    public abstract ActionListener<UserImpl> getOnMissedCallClickedListener();
}
