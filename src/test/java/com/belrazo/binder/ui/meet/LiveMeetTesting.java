package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.mepsdk.calendar.MeetTesting;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Live meets as the app reaches them: Ann hosts "Budget" (Ann, Bob, Cat), scheduled in an hour, with its flow.
 */
class LiveMeetTesting {
    final MeetTesting meets = new MeetTesting();
    private final List<ActivityController<LiveMeetActivity>> screens = new ArrayList<>();
    String meetId;

    void start() throws Exception {
        meets.start();
        meetId = meets.addMeet(System.currentTimeMillis() + 3600000, new JSONObject().put("flow", "W1"));
        meets.server.putItem(meetId, "W1", new JSONObject().put("list", "flows").put("parent", "")
                .put("object_type", "meet").put("flow_object", meetId).put("creator", meets.ann.id).put("sequence", 1));
        meets.server.putItem(meetId, "", new JSONObject().put("members", new org.json.JSONArray()
                .put(meets.ann.id).put(meets.bob.id).put(meets.cat.id)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    void stop() {
        for (ActivityController<LiveMeetActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        MeetManager.getInstance().release();
        meets.server.stop();
    }

    /** Ann starts the meet from its binder: its details' Start hands it back to the binder screen, which starts it live. */
    LiveMeetActivity startFromBinder() {
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity binder = meets.openBinder("Budget");
        AppTesting.idleUntil(() -> "Budget".equals(String.valueOf(binder.getTitle())));
        ((BinderFragment) binder.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .openSubItemById("flow", 1);
        Intent started = AppTesting.nextStarted(MXStackActivity.class);
        MXStackActivity details = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        AppTesting.idleUntil(() -> details.findViewById(com.belrazo.mepwl.R.id.btn_start_meet).isShown());
        details.findViewById(com.belrazo.mepwl.R.id.btn_start_meet).performClick();
        AppTesting.idleUntil(details::isFinishing);
        shadowOf(binder).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        return openMeet();
    }

    /** The meet screen the app opened (closed with the test). */
    LiveMeetActivity openMeet() {
        screens.add(Robolectric.buildActivity(LiveMeetActivity.class, AppTesting.nextStarted(LiveMeetActivity.class)).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Picks the item of the list dialog shown last (an AlertDialog of the support library's form, or the framework's). */
    static void pick(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("No " + item);
    }

    /** Who the meet's controls panel lists. */
    static List<String> roster(Activity screen) {
        ListView list = screen.findViewById(com.belrazo.mepwl.R.id.meet_control_container).findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }
}
