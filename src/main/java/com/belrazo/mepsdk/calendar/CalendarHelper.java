package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The members of an existing meet on its edit screen: invite opens the invite screen, remove tells the screen.
 */
public class CalendarHelper extends MemberManager {

    public interface Callback {
        void removeContact(ContactInfo contactInfo);

        void onInviteClick(View view);
    }

    private final Callback callback;

    /**
     * meet is not kept. The list starts not editable: no remove buttons and no Add row until
     * setEditable(true). A tap on a member's name does nothing.
     */
    public CalendarHelper(Activity activity, UserBinder meet, int kind, final Callback callback) {
        super(activity, kind, false, new Listener() {
            @Override
            public void onAddMemberClick(View view) {
                callback.onInviteClick(view);
            }

            @Override
            public void onMemberClick(ContactInfo contactInfo) {
            }
        });
        this.callback = callback;
    }

    public void setContainer(LinearLayout layout) {
        attachTo(layout);
    }

    public List<ContactInfo> getContacts() {
        return getMembers();
    }

    /** Only the host invites: others' picks are not taken. True when a new member was added. */
    public boolean addContacts(List<ContactInfo> contacts, boolean isHost) {
        // For a non-host, add is never called, so the list and its rows stay as they are.
        return isHost && add(contacts);
    }

    public void refreshPresence() {
        refresh();
    }

    /**
     * Runs after the member has left the list and the rows were redrawn.
     */
    @Override
    protected void onRemoved(ContactInfo contact) {
        callback.removeContact(contact);
    }
}
