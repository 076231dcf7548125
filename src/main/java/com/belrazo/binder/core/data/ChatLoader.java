package com.belrazo.binder.core.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.ui.util.DisplayNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a text input offers to mention, listed by their names; the input filters them by the word typed.
 */
public class ChatLoader<T extends Actor> extends ArrayAdapter<String> {
    private final List<T> members = new ArrayList<>();

    public ChatLoader(Context context, List<T> members) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setMembers(members);
    }

    public List<T> getMembers() {
        return members;
    }

    public void setMembers(List<T> members) {
        this.members.clear();
        this.members.addAll(members);
        clear();
        for (T member : members) {
            add(DisplayNameUtils.getDisplayName(member));
        }
    }

    /** Lists the members whose names match the word typed after "@". */
    public void setMentionKeyword(String keyword) {
        getFilter().filter(keyword);
    }
}
