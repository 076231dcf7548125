package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.core.data.ChatLoader;
import com.belrazo.binder.model.entity.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions in a message's text.
 */
public final class UiText {

    private UiText() {
    }

    /** The user ids of the users the text mentions ("@" and their name). */
    public static List<String> parseMentions(String text, List<? extends BaseUser> users) {
        // Each id appears once even when two users share a name; the order follows users.
        List<String> ids = new ArrayList<>();
        for (BaseUser user : users) {
            String name = DisplayNameUtils.getDisplayName(user);
            // A plain substring test, so "@Ann" also matches inside "@Anna"; a null text mentions
            // no one.
            if (text != null && name != null && text.contains("@" + name) && !ids.contains(user.getUserId())) {
                ids.add(user.getUserId());
            }
        }
        return ids;
    }

    /** The binder's members are the ones to mention. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fillMembers(MentionAdapter adapter, List<Actor> members) {
        // A raw call, so the item type of the adapter is not checked here.
        adapter.setItems(members);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fillChatUsers(MentionAdapter adapter, List<ChatUser> users) {
        adapter.setItems(users);
    }

    /** The members the loader offers to mention. */
    @SuppressWarnings("unchecked")
    public static void bindActors(ChatLoader loader, List<Actor> actors) {
        // With no loader or no members, the adapter keeps the items it had.
        if (loader != null && actors != null) {
            fillMembers(loader, actors);
        }
    }
}
