package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A meet's members as a list of rows in the screen's members layout: each member's name (tap: onMemberClick)
 * with a remove button, and an "Add member" row, while the list is editable.
 */
public class MemberManager {

    public interface Listener {
        void onAddMemberClick(View view);

        void onMemberClick(ContactInfo contactInfo);
    }

    private final Activity activity;
    private final Listener listener;
    private final List<ContactInfo> members = new ArrayList<>();
    private LinearLayout container;
    private boolean editable;

    /** kind: how the meet came about (1 a new meet, 2 an existing one, 3 a meet with a binder's members). */
    public MemberManager(Activity activity, int kind, boolean editable, Listener listener) {
        this.activity = activity;
        this.editable = editable;
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        refresh();
    }

    /**
     * A copy: changing it leaves the members and their rows untouched.
     */
    public List<ContactInfo> getMembers() {
        return new ArrayList<>(members);
    }

    public void setMembers(List<ContactInfo> list, boolean editable) {
        // Set before replaceMembers, so its single refresh draws the new mode.
        this.editable = editable;
        replaceMembers(list);
    }

    public void replaceMembers(List<ContactInfo> list) {
        // A null list leaves no members. The caller's list is not kept, only its elements.
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        refresh();
    }

    /** Adds the contacts not among the members yet (same user id); true when one was added. */
    protected boolean add(List<ContactInfo> contacts) {
        boolean added = false;
        for (ContactInfo contact : contacts) {
            if (indexOf(contact) < 0) {
                members.add(contact);
                added = true;
            }
        }
        refresh();
        return added;
    }

    private int indexOf(ContactInfo contact) {
        for (int i = 0; i < members.size(); i++) {
            // Matching is by username only. String.valueOf keeps a member with a null username
            // from throwing here.
            if (String.valueOf(members.get(i).getUsername()).equals(contact.getUsername())) {
                return i;
            }
        }
        return -1;
    }

    public void attachTo(LinearLayout layout) {
        container = layout;
        // Draws right away; until a layout is attached, refresh does nothing.
        refresh();
    }

    /** A member was removed with its button. */
    protected void onRemoved(ContactInfo contact) {
    }

    public void refresh() {
        if (container == null) {
            // The members are still kept and get drawn at attachTo.
            return;
        }
        // Every refresh rebuilds all rows from scratch.
        container.removeAllViews();
        for (final ContactInfo member : members) {
            LinearLayout row = new LinearLayout(activity);
            TextView name = new TextView(activity);
            name.setText(member.getName());
            name.setOnClickListener(v -> listener.onMemberClick(member));
            // Width 0 with weight 1 gives the name all the room left beside the remove button.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (editable) {
                Button remove = new Button(activity);
                remove.setText(R.string.Remove);
                remove.setOnClickListener(v -> {
                    // The member leaves the list and the rows are redrawn before onRemoved, so a
                    // subclass already sees the list without it.
                    members.remove(member);
                    refresh();
                    onRemoved(member);
                });
                row.addView(remove);
            }
            container.addView(row);
        }
        if (editable) {
            Button add = new Button(activity);
            add.setText(R.string.Add_Member);
            add.setOnClickListener(listener::onAddMemberClick);
            container.addView(add);
        }
    }
}
