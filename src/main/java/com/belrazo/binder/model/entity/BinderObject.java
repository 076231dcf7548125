package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's own object with its members: each member is the binder's item of the user's id.
 */
public class BinderObject extends UserBinder {

    public List<Actor> getMembers() {
        return getMembers(true);
    }

    /** The members, the signed-in user among them or not. */
    public List<Actor> getMembers(boolean withMyself) {
        List<Actor> members = new ArrayList<>();
        List<String> ids = getStringList("members");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            Actor actor = new Actor();
            actor.setBinderId(getBinderId());
            actor.setId(ids.get(i));
            if (withMyself || !actor.isMyself()) {
                members.add(actor);
            }
        }
        return members;
    }

    public int getMemberCount() {
        List<String> ids = getStringList("members");
        return ids == null ? 0 : ids.size();
    }

    public boolean isOneOnOne() {
        return isPrivateChat();
    }

    public long getChatId() {
        return getLongProperty("chat_id");
    }
}
