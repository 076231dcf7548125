/*
 * Drives a scheduled meet's edit screen under Robolectric in three roles: the host, who moves,
 * renames and deletes meets; a member, who gets a read-only view; and the host again for recurring
 * or already started meets, where a dialog or a toast comes first. Each test adds a meet, logs in,
 * opens the meet's binder and enters the edit screen through edit(). The test then waits with
 * AppTesting.idleUntil until the server's object or the local store shows the result. Picked dates
 * are compared with the start field, so that field must stay in step with every pick.
 */
package com.belrazo.mepsdk.meet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.MeetTesting;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edit screen of a scheduled meet (J2), opened from the meet's binder. */
@RunWith(RobolectricTestRunner.class)
public class MeetEditTest {
    /**
     * Helper holding the test server, the accounts and the meet builders; setUp starts it and
     * tearDown stops its server.
     */
    private final MeetTesting meets = new MeetTesting();
    /**
     * Each test gets a fresh Calendar because JUnit builds a new instance per test method; setUp
     * sets it to tomorrow, and tests move it further to match what they pick.
     */
    private final Calendar start = Calendar.getInstance();
    /**
     * Controller of the last edit screen edit() built, kept so a test can end that screen's
     * lifecycle on its own.
     */
    private ActivityController<MXStackActivity> editing;

    @Before
    public void setUp() throws Exception {
        meets.start();
        // Seconds and milliseconds are zeroed so the later exact match against the server's
        // start_time can hold; for example, a run at 14:37:12.345 gives tomorrow at 09:00:00.000.
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
    }

    @After
    public void tearDown() {
        meets.server.stop();
    }

    /**
     * Taps the binder's Edit meet item, builds the activity from the intent it started, and
     * returns once the title field is filled, which is how the test knows the meet's data has
     * loaded.
     */
    private MXStackActivity edit(MXStackActivity binder) {
        shadowOf(binder).clickMenuItem(R.string.Edit_meet);
        editing = Robolectric.buildActivity(MXStackActivity.class, AppTesting.nextStarted(MXStackActivity.class)).setup();
        MXStackActivity screen = editing.get();
        // The title arrives asynchronously, so checks on the screen's fields before this point
        // could read empty views.
        AppTesting.idleUntil(() -> ((TextView) screen.findViewById(R.id.et_meet_title)).getText().length() > 0);
        return screen;
    }

    /**
     * Reads the latest dialog's message before clicking, because the click dismisses the dialog;
     * the message is returned so the caller can assert on it.
     */
    private static String answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        return message;
    }

    @Test
    public void theHostMovesTheMeetAndDeletesIt() throws Exception {
        String meetId = meets.addMeet(start.getTimeInMillis(), new JSONObject());
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity binder = meets.openBinder("Budget");
        MXStackActivity screen = edit(binder);
        // A Save label, rather than Close, is what marks the editable host view.
        assertEquals(screen.getString(R.string.Save), ((TextView) screen.findViewById(R.id.btn_right_text)).getText());
        screen.findViewById(R.id.layout_start_time).performClick();
        start.add(Calendar.DAY_OF_MONTH, 1);
        // Picks the day after the original one at 15:00 in the start-time picker.
        MeetTesting.pick(screen, start, 15, 0);
        screen.findViewById(R.id.btn_right_text).performClick();
        // The pick's hour went in separately, so start is brought in line only now: tomorrow 09:00
        // becomes the day after tomorrow 15:00, with the zeroed seconds kept.
        start.set(Calendar.HOUR_OF_DAY, 15);
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "").optLong("start_time") == start.getTimeInMillis());
        // The end must sit exactly 3600000 ms (one hour) after the new start.
        assertEquals(start.getTimeInMillis() + 3600000, meets.server.getObject(meetId, "").getLong("end_time"));
        AppTesting.idleUntil(screen::isFinishing);
        editing.pause().stop().destroy(); // the meet's later changes reach no closed screen
        // Pushes a server-side change after the screen has closed and waits for it in the local
        // store, so the client keeps syncing with no edit screen open.
        meets.server.putItem(meetId, "", new JSONObject().put("agenda", "Figures"));
        AppTesting.idleUntil(() -> "Figures".equals(BinderClient.getSdk().getStore().getStringProperty(meetId, "", "agenda")));

        // A second edit of the same binder, this time to delete: a positive answer removes the
        // server object and closes the screen.
        screen = edit(binder);
        screen.findViewById(R.id.tv_delete).performClick();
        assertEquals(screen.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_),
                answerDialog(DialogInterface.BUTTON_POSITIVE));
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "") == null);
        AppTesting.idleUntil(screen::isFinishing);
    }

    @Test
    public void aMemberSeesItReadOnly() throws Exception {
        // The meet is opened by the second account, which sees it without edit rights.
        meets.addMeet(start.getTimeInMillis(), new JSONObject());
        AppTesting.logIn("bob@acme.example", "Secret#123");
        MXStackActivity screen = edit(meets.openBinder("Budget"));
        assertEquals(screen.getString(R.string.Close), ((TextView) screen.findViewById(R.id.btn_right_text)).getText());
        assertFalse(screen.findViewById(R.id.et_meet_title).isEnabled());
        assertFalse(screen.findViewById(R.id.layout_start_time).isEnabled());
        assertFalse(screen.findViewById(R.id.layout_delete).isShown());
        screen.findViewById(R.id.btn_right_text).performClick();
        // Checked without idling, so Close must finish the screen synchronously.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recurringAndStartedMeetsAskFirst() throws Exception {
        String meetId = meets.addMeet(start.getTimeInMillis(), new JSONObject().put("recurrence", "FREQ=WEEKLY")
                .put("timezone", "Asia/Tokyo"));
        // A second binder, marked through its fields as a meet whose started_time is now, serves
        // as the in-progress case at the end of the test.
        String startedId = meets.server.addBinder("Standup", meets.ann, meets.bob);
        meets.server.putItem(startedId, "", new JSONObject().put("is_meet", true).put("host", meets.ann.id)
                .put("start_time", start.getTimeInMillis()).put("end_time", start.getTimeInMillis() + 60000)
                .put("started_time", System.currentTimeMillis()));
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity binder = meets.openBinder("Budget");
        MXStackActivity screen = edit(binder);
        // A weekly rule must show item 3 of the repeat_types array.
        assertEquals(screen.getResources().getStringArray(R.array.repeat_types)[3],
                ((TextView) screen.findViewById(R.id.tv_repeat)).getText());
        ((TextView) screen.findViewById(R.id.et_meet_title)).setText("Budget review");
        // Saving a recurring meet first asks to confirm the update; the positive answer goes
        // ahead.
        screen.findViewById(R.id.btn_right_text).performClick();
        assertEquals(screen.getString(R.string.Warning_update_recurring_meet),
                answerDialog(DialogInterface.BUTTON_POSITIVE));
        AppTesting.idleUntil(() -> "Budget review".equals(meets.server.getObject(meetId, "").optString("name")));
        AppTesting.idleUntil(() -> "Budget review".equals(String.valueOf(binder.getTitle())));
        // The rename must leave the recurrence and the timezone as they were.
        assertEquals("FREQ=WEEKLY", meets.server.getObject(meetId, "").getString("recurrence"));
        assertEquals("Asia/Tokyo", meets.server.getObject(meetId, "").optString("timezone"));

        // The binder now goes by the new name.
        screen = edit(meets.openBinder("Budget review"));
        screen.findViewById(R.id.tv_delete).performClick();
        // Deleting a recurring meet asks with its own message; the negative answer cancels, so the
        // screen is finished by hand.
        assertEquals(screen.getString(R.string.Msg_delete_recurring_meet), answerDialog(DialogInterface.BUTTON_NEGATIVE));
        screen.finish();

        shadowOf(meets.openBinder("Standup")).clickMenuItem(R.string.Edit_meet);
        screen = meets.open();
        screen.findViewById(R.id.tv_delete).performClick();
        // For the started meet, delete gives the in-progress toast instead of a dialog.
        assertEquals(screen.getString(R.string.Meet_In_Progress), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRepeatPickedIsKeptWhenTheMeetChangesOnAnotherDeviceAndSaved() throws Exception {
        String meetId = meets.addMeet(start.getTimeInMillis(), new JSONObject());
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity screen = edit(meets.openBinder("Budget"));
        screen.findViewById(R.id.layout_repeat).performClick();
        Intent started = AppTesting.nextStarted(MXStackActivity.class);
        MXStackActivity repeat = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        // Row 1 of the repeat list is the daily option, matching repeat_types[1] checked below.
        shadowOf((ListView) repeat.findViewById(android.R.id.list)).performItemClick(1);
        // Robolectric does not return activity results on its own, so the picker's result intent
        // is handed to the edit screen by hand.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        String daily = screen.getResources().getStringArray(R.array.repeat_types)[1];
        TextView shown = screen.findViewById(R.id.tv_repeat);
        assertEquals(daily, shown.getText().toString());
        try (RawClient ann = new RawClient(meets.server, "ann@acme.example")) {
            // Another client session updates the meet, so the change arrives as if made on a
            // second device; try-with-resources closes that session.
            ann.send("UPDATE_MEET", meetId, null, new JSONObject().put("agenda", "Figures"));
        }
        AppTesting.idleUntil(() -> "Figures".equals(BinderClient.getSdk().getStore().getStringProperty(meetId, "", "agenda")));
        // Extra idling gives any refresh of the screen caused by the update time to run before the
        // repeat text is checked again.
        AppTesting.idle(300);
        assertEquals(daily, shown.getText().toString());
        screen.findViewById(R.id.btn_right_text).performClick();
        AppTesting.idleUntil(screen::isFinishing);
        // Saving must send the daily rule picked before the update, not the value the update left.
        assertEquals("FREQ=DAILY", meets.server.getObject(meetId, "").optString("recurrence"));
    }
}
