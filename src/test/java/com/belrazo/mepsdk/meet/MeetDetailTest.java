/*
 * Exercises a meet's detail screen, reached from the meet's row in the chat of binder Budget. Each
 * test starts the fixture, schedules a meet for a day ahead through Ann's device so it has a flow,
 * and adds one recording item. It then logs in as the host or a member and waits on screen for
 * changes made on the server or through Ann's raw client. openMeet repeats the home, binder and
 * row-tap sequence each time the detail screen is needed.
 */
package com.belrazo.mepsdk.meet;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.MeetTesting;
import com.belrazo.mepsdk.calendar.meet.MeetFragment;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The meet's detail screen (J3), opened from the meet's flow row in its binder's chat: Ann hosts "Budget" with Bob; it
 * has one recording.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailTest {
    private final MeetTesting meets = new MeetTesting();
    private String meetId;

    @Before
    public void setUp() throws Exception {
        meets.start();
        // 86400000 ms ahead keeps the meet a day in the future, so it is not in progress until a
        // test starts it.
        meetId = meets.addMeetWithFlow(System.currentTimeMillis() + 86400000);
        // An item in the resources list with an empty parent. The screen lists it under recordings
        // with this name and link.
        meets.server.putItem(meetId, "R1", new JSONObject().put("list", "resources").put("parent", "")
                .put("name", "Budget recording").put("url", "https://recordings.example/R1"));
    }

    @After
    public void tearDown() {
        meets.server.stop();
    }

    private MXStackActivity openMeet() {
        MeetTesting.tapFlowRow(meets.openBinder("Budget"));
        MXStackActivity screen = meets.open();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MeetFragment);
        // The details arrive after the screen opens, and a filled host line shows they have
        // loaded.
        AppTesting.idleUntil(() -> text(screen, R.id.tv_meet_host).length() > 0);
        return screen;
    }

    private static String text(MXStackActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeetsRowInItsChatReadsItsTopicAlsoAfterAnEdit() throws Exception {
        // setUp logs no one in, so each test logs in as the user whose view it checks.
        AppTesting.logIn("bob@acme.example", "Secret#123");
        ListView chat = meets.openBinder("Budget").findViewById(com.belrazo.common.framework.R.id.lv_chat_content_list);
        AppTesting.idleUntil(() -> "Budget".equals(rowText(chat)));
        try (RawClient ann = new RawClient(meets.server, "ann@acme.example")) {
            // The topic is changed from Ann's own connection, which is closed after the send. The
            // row in Bob's open chat has to follow the change.
            ann.send("UPDATE_MEET", meetId, null, new JSONObject().put("name", "Budget review"));
        }
        AppTesting.idleUntil(() -> "Budget review".equals(rowText(chat)));
    }

    private static String rowText(ListView chat) {
        TextView text = chat.findViewById(com.belrazo.common.framework.R.id.tv_text);
        // A missing row reads as null, so the poll keeps waiting.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void theHostStartsTheMeetThenDeletesIt() {
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity screen = openMeet();
        assertEquals("Host: Ann Lee", text(screen, R.id.tv_meet_host));
        assertEquals("Members: Ann Lee, Bob Roe", text(screen, R.id.tv_meet_members));
        // The host gets no leave button.
        assertFalse(screen.findViewById(R.id.btn_leave_meet).isShown());
        screen.findViewById(R.id.btn_start_meet).performClick();
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "").optLong("started_time") > 0);
        // Starting the meet closes the detail screen, so it is opened again to see the running
        // state.
        AppTesting.idleUntil(screen::isFinishing);

        MXStackActivity started = openMeet();
        AppTesting.idleUntil(() -> started.getString(R.string.Meet_In_Progress).equals(text(started, R.id.tv_meet_time)));
        assertFalse(started.findViewById(R.id.btn_start_meet).isShown());
        started.findViewById(R.id.btn_delete_meet).performClick();
        // Deleting removes the meet object from the server, and then the screen closes.
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "") == null);
        AppTesting.idleUntil(started::isFinishing);
    }

    @Test
    public void aMemberFollowsTheMeetOpensItsRecordingAndLeaves() throws Exception {
        AppTesting.logIn("bob@acme.example", "Secret#123");
        MXStackActivity screen = openMeet();
        assertFalse(screen.findViewById(R.id.btn_start_meet).isShown());
        assertFalse(screen.findViewById(R.id.btn_delete_meet).isShown());
        // The meet is marked started directly on the server, and the member's open screen switches
        // to in progress.
        meets.server.putItem(meetId, "", new JSONObject().put("started_time", System.currentTimeMillis()));
        AppTesting.idleUntil(() -> screen.getString(R.string.Meet_In_Progress).equals(text(screen, R.id.tv_meet_time)));

        ViewGroup recordings = screen.findViewById(R.id.layout_meet_recordings);
        assertEquals("Budget recording", ((TextView) recordings.getChildAt(0)).getText().toString());
        // A browser is registered before tapping the recording, whose view intent carries its
        // link.
        AppTesting.addBrowser();
        recordings.getChildAt(0).performClick();
        Intent view = AppTesting.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://recordings.example/R1", view.getDataString());

        screen.findViewById(R.id.btn_leave_meet).performClick();
        // Leaving takes Bob out of the members, and then the screen closes.
        AppTesting.idleUntil(() -> !meets.server.getObject(meetId, "").optJSONArray("members").toString()
                .contains(meets.bob.id));
        AppTesting.idleUntil(screen::isFinishing);
    }

    @Test
    public void aMembersDetailsPageClosesWhenTheHostEndsTheMeet() throws Exception {
        try (RawClient ann = new RawClient(meets.server, "ann@acme.example")) {
            // Ann joins first so the meet is live when Bob follows its link.
            ann.send("JOIN_MEET", meetId, null, null);
            AppTesting.logIn("bob@acme.example", "Secret#123");
            MXStackActivity screen = openMeet();
            // The meet link goes through the scheme activity, which starts the join handler, which
            // starts the live meet. Each of these is built from the intent the previous one
            // started.
            Robolectric.buildActivity(MoxoSchemeActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(MeetManager.getMeetLink(meetId)))).setup();
            Robolectric.buildActivity(HandleJoinMeetActivity.class, AppTesting.nextStarted(HandleJoinMeetActivity.class))
                    .setup();
            LiveMeetActivity live = Robolectric.buildActivity(LiveMeetActivity.class,
                    AppTesting.nextStarted(LiveMeetActivity.class)).setup().get();
            // Ending the meet from Ann's side has to close both Bob's live meet and the detail
            // screen behind it.
            ann.send("END_MEET", meetId, null, null);
            AppTesting.idleUntil(() -> live.isFinishing() && screen.isFinishing());
        }
    }
}
