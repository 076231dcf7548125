/*
 * Keeps two parallel lists: the Binder entities and, in the adapter, their titles in the same
 * order. A row's position therefore picks its binder. The list is reloaded from the org's binders
 * on each onResume. Menu item ids added in onCreateOptionsMenu are the ones matched in
 * onOptionsItemSelected.
 */
package com.belrazo.mepwl.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.base.activity.BinderActivity;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.mepsdk.ChatLauncher;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.mepwl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's home: the list of the user's binders by the title their screens show; a tap opens the binder through
 * ChatLauncher (a chat link, which the app routes to the binder's screen). Its menu opens the user's own profile and
 * schedules a meet.
 */
public class HomeActivity extends BinderActivity {
    private final List<Binder> binders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // position indexes binders directly, which holds only while binders and the adapter are
        // filled in the same order, as onCompleted does.
        list.setOnItemClickListener((parent, view, position, id) ->
                ChatLauncher.openChat(binders.get(position).getId(), 0L, null));
        setContentView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids Menu.FIRST and Menu.FIRST + 1 must match the checks in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.Profile);
        menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.Schedule_meet);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        } else if (item.getItemId() == Menu.FIRST + 1) {
            ChatNavigator.startFragment(this, ScheduleMeetFragment.class, null);
            return true;
        }
        // Items not added here go to BinderActivity's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user returns from a binder or the
        // profile.
        new OrgBindersInteractor().loadBinders(BinderClient.getSdk().getOrgId(), new ResultCallback<List<Binder>>() {
            @Override
            public void onCompleted(List<Binder> result) {
                // Both lists are cleared and refilled together, so indexes stay aligned; an empty
                // result empties the screen.
                binders.clear();
                binders.addAll(result);
                adapter.clear();
                for (Binder binder : result) {
                    // The title is looked up through a BinderObject that carries only the binder's
                    // id.
                    BinderObject object = new BinderObject();
                    object.setObjectId(binder.getId());
                    adapter.add(BinderUtils.getTitle(object));
                }
            }

            // On failure both lists keep their previous contents.
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
}
