package com.belrazo.binder.data.util;

import com.belrazo.binder.model.entity.Actor;

import java.util.ArrayList;
import java.util.List;

/**
 * The members who can take part: signed up and not disabled.
 */
public final class MemberFilter {

    private MemberFilter() {
    }

    /**
     * Returns a new list in input order, which is empty when no member qualifies. The input list
     * is not changed.
     */
    public static List<Actor> filter(List<Actor> members) {
        List<Actor> active = new ArrayList<>();
        for (Actor member : members) {
            if (!member.isPending() && !member.isDisabled()) {
                active.add(member);
            }
        }
        return active;
    }
}
