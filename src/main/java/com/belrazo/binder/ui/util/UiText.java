package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.data.ChatLoader;
import com.belrazo.binder.model.entity.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions in a text: "@" followed by a member's name.
 */
public final class UiText {

    private UiText() {
    }

    /** The ids of the members the text mentions, each once. */
    public static List<String> parseMentions(String text, List<? extends Actor> members) {
        List<String> ids = new ArrayList<>();
        for (Actor member : members) {
            String name = DisplayNameUtils.getDisplayName(member);
            if (name != null && text.contains("@" + name) && !ids.contains(member.getId())) {
                ids.add(member.getId());
            }
        }
        return ids;
    }

    /** The members the loader offers to mention. */
    @SuppressWarnings("unchecked")
    public static void bindActors(ChatLoader loader, List<Actor> actors) {
        if (loader != null && actors != null) {
            loader.setMembers(actors);
        }
    }
}
