package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.ImageEntity;
import com.belrazo.binder.ui.vo.ConversationItemVO;

import java.util.ArrayList;

/**
 * What the chat tab asks of the binder screen that holds it.
 */
public interface ConversationItem {

    void selectChatTab();

    void onTodoEnabled(boolean enabled);

    void onTabsChanged(boolean enabled);

    void openSubItemById(String type, long sequence);

    void openEntityOrTodo(ImageEntity entity, boolean allowFileOpen);

    /** Opens the flow's details (a meet's come back to the binder screen to be started). */
    void openFlow(BinderFlow flow);

    void scrollToTodoIfInBinder(ChatSession todo);

    void navigateToAudioCall(Actor actor);

    void openChatDetail(String chatId);

    void openTargetBinderAfterCopied(Binder3 binder);

    void onEntityUpdated(Binder2 binder);

    void onItemsUpdated(ArrayList<ConversationItemVO> items);

    void onEmpty();

    void onChatDeleted();

    void closeView();

    void onToggleFlag(boolean enabled);

    void onToggleFlagAlt(boolean enabled);

    void onPageChanged(int newPageIndex);

    /** A todo the chat shows changed. */
    void onChatSessionUpdated(ChatSession todo);

    /** The chat asks to add members to the binder. */
    void onAddMembers(BinderObject binder);
}
