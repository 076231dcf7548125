package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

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

    public abstract EventListener<ChatContent> getChatContentFilteredListener();

    public abstract EventListener<UploadFilesData> getUploadFilesDataEventListener();

    public abstract ActionListener<Void> getMoreFilesActionListener();
}
