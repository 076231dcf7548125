/*
 * Builds a multiple-choice list of members found across every binder in the SDK's object store.
 * Each user appears once, in the order first met, and the signed-in user and deleted members are
 * left out. Members passed in under "contacts" are pre-checked by matching their username against
 * those user ids. Done collects the checked rows in list order, invites them to the running meet
 * when "invite_type" is 5, and returns them under "contacts" with RESULT_OK.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.ContactInviteesConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a meet's members among the users the signed-in user shares a binder with (the given members checked);
 * Done returns the checked ones as "contacts" (and, for the running meet's Invite, "invite_type" 5, invites them).
 */
public class InviteActivity extends Activity {
    /**
     * Filled once in onCreate in the same order as the list rows, so a row position indexes this
     * list directly.
     */
    private final List<ContactInfo> users = new ArrayList<>();

    /** for: the meet or schedule the members are picked for. */
    public static Intent createIntent(Activity activity, List<ContactInfo> members, boolean multiple, Object of) {
        return new Intent(activity, InviteActivity.class)
                .putParcelableArrayListExtra("contacts", new ArrayList<>(members));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectStore store = BinderClient.getSdk().getStore();
        // Keyed by user id. The first binder that lists a user supplies its ContactInfo and later
        // ones are skipped, and insertion order fixes the row order.
        Map<String, ContactInfo> byUser = new LinkedHashMap<>();
        for (String binderId : store.getObjectIds()) {
            List<String> ids = store.getStringList(binderId, "", "members");
            // A binder whose member list is null contributes nothing.
            for (int i = 0; ids != null && i < ids.size(); i++) {
                Actor actor = new Actor();
                actor.setBinderId(binderId);
                actor.setId(ids.get(i));
                // Skips the signed-in user, deleted members and any user id already taken from an
                // earlier binder.
                if (!actor.isMyself() && !actor.isDeleted() && !byUser.containsKey(ids.get(i))) {
                    byUser.put(ids.get(i), new ContactInfo(actor));
                }
            }
        }
        users.addAll(byUser.values());
        List<String> names = new ArrayList<>();
        for (ContactInfo user : users) {
            names.add(user.getName());
        }
        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // A member whose username is not among the collected user ids stays unchecked. For
        // example, user ids [u1, u2, u3] and a member u3 check row 2.
        List<ContactInfo> members = getIntent().getParcelableArrayListExtra("contacts");
        for (ContactInfo member : members) {
            List<String> userIds = new ArrayList<>(byUser.keySet());
            if (userIds.contains(member.getUsername())) {
                list.setItemChecked(userIds.indexOf(member.getUsername()), true);
            }
        }
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(R.string.Done);
        done.setOnClickListener(v -> {
            ArrayList<ContactInfo> picked = new ArrayList<>();
            // Rows and users share indices, so each checked position maps straight to its
            // ContactInfo.
            for (int i = 0; i < users.size(); i++) {
                if (list.isItemChecked(i)) {
                    picked.add(users.get(i));
                }
            }
            // The invite passes null for the two remaining arguments, and the picked contacts are
            // returned whether or not this branch ran.
            if (getIntent().getIntExtra("invite_type", 0) == 5) { // into the running meet (its Invite)
                MeetManager.getInstance().inviteToMeet(ContactInviteesConverter.toInvitees(picked), null, null);
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", picked));
            finish();
        });
        // Done sits above the list in a single vertical column.
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(done);
        column.addView(list);
        setContentView(column);
    }
}
