package com.belrazo.binder.core.data;

import android.content.Context;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.model.entity.Actor;

import java.util.List;

/**
 * The members a text input offers to mention, listed by their names; the input filters them by the word typed.
 */
public class ChatLoader<T extends Actor> extends MentionAdapter<T> {

    public ChatLoader(Context context, List<T> members) {
        // The members list is held, not copied, and setItems refills it in place.
        super(context, members);
    }

    public List<T> getMembers() {
        return getItems();
    }

    /** Lists the members whose names match the word typed after "@". */
    public void setMentionKeyword(String keyword) {
        // An empty keyword lists every named member. A null keyword throws.
        filter(keyword);
    }
}
