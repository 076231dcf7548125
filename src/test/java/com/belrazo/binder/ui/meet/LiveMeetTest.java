/*
 * End-to-end meet scenarios: Ann's or Bob's app is driven through its real screens, while the
 * other people are raw protocol connections to the same test server. A fresh LiveMeetTesting
 * fixture is started before each test and stopped after it, which closes every meet screen opened
 * through openMeet. Steps alternate between a raw command or a tap and AppTesting.idleUntil, which
 * waits until the app or the server shows the expected state. Server state is read as JSON records
 * by meet id, with "R" plus a user id naming that person's participant record.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.roster.thumbs.ThumbsListView;
import com.belrazo.binder.ui.meet.roster.view.RosterVideoView;
import com.belrazo.binder.ui.meet.roster.view.VideoThumbView;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live meet between people: Ann's app and the others' devices (raw connections). */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own fixture and server.
     */
    private final LiveMeetTesting t = new LiveMeetTesting();

    @Before
    public void setUp() throws Exception {
        // Starts the server, adds Ann's meet "Budget" with its flow, and grants the audio and
        // camera permissions.
        t.start();
    }

    @After
    public void tearDown() {
        // Destroys the screens opened through openMeet, releases the MeetManager singleton and
        // stops the server, so no meet state carries into the next test.
        t.stop();
    }

    @Test
    public void theHostStartsTheMeetOthersJoinByItsLinkAndTheHostLeadsIt() throws Exception {
        // Ann opens the meet's details from the binder and taps Start; the returned screen is the
        // live meet she now hosts.
        LiveMeetActivity screen = t.startFromBinder();
        // Picks Internet audio and waits until the voice button reads unmuted.
        LiveMeetTesting.joinAudio(screen);
        String link = MeetManager.getInstance().getMeetLink();
        try (RawClient bob = new RawClient(t.meets.server, "bob@acme.example");
             RawClient cat = new RawClient(t.meets.server, "cat@acme.example")) {
            // The raw clients address the meet by the meet_id query parameter of the link the app
            // shares.
            String meetId = Uri.parse(link).getQueryParameter("meet_id");
            // Only Bob subscribes to the meet's board; every await below is on his connection.
            bob.send("SUBSCRIBE_BOARD", meetId, null, null);
            bob.send("JOIN_MEET", meetId, null, null);
            cat.send("JOIN_MEET", meetId, null, null);
            // The exact list, in order: the host with her roles, then Bob and Cat.
            AppTesting.idleUntil(() -> LiveMeetTesting.roster(screen).equals(
                    Arrays.asList("Ann Lee (Host, Presenter)", "Bob Roe", "Cat Poe")));

            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("audio", true).put("muted", false));
            // Bob's VoIP is seen as joined before Mute All is sent. The mute then reaches him, and
            // the server stores muted on his record, R plus his id.
            AppTesting.idleUntil(() -> MeetManager.getInstance().getParticipant(t.meets.bob.id).isVoipJoined());
            LiveMeetTesting.more(screen, R.string.Mute_All);
            bob.await("MEET_AUDIO_MUTED_BY_HOST");
            assertTrue(t.meets.server.getObject(meetId, "R" + t.meets.bob.id).optBoolean("muted"));

            // Video of 640x480 from Bob makes the video area show its expand control.
            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("video", true).put("video_width", 640)
                    .put("video_height", 480));
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_video_expand) != null
                    && screen.findViewById(R.id.iv_video_expand).isShown());
            // The first RosterVideoView in the container is the big view whose active roster is
            // followed below.
            RosterVideoView big = LiveMeetTesting.all(screen.findViewById(R.id.video_container), RosterVideoView.class).get(0);
            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("muted", false));
            cat.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("audio", true).put("muted", false));
            // With Bob unmuted and Cat joining audio unmuted, the big view's active roster moves
            // to Cat.
            AppTesting.idleUntil(() -> big.getActiveRoster() != null && "Cat Poe".equals(big.getActiveRoster().getName()));
            // A change to Bob's video size alone must not move the big view back to him.
            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("video_height", 360));
            AppTesting.idleUntil(() -> MeetManager.getInstance().getParticipant(t.meets.bob.id).getVideoHeight() == 360);
            assertEquals("Cat Poe", big.getActiveRoster().getName());
            screen.findViewById(R.id.iv_video_expand).performClick();
            // Expanding shows the strip of tiles; Bob's tile counts only once its roster has video
            // started.
            AppTesting.idleUntil(() -> tile(screen, "Bob Roe") != null && tile(screen, "Bob Roe").getRoster().isVideoStarted());
            tile(screen, "Bob Roe").performClick();
            // In the host's tile menu, item 2 puts the spotlight on that participant, as the
            // meet's server record then shows.
            LiveMeetTesting.popupItem(2);
            AppTesting.idleUntil(() -> t.meets.bob.id.equals(t.meets.server.getObject(meetId, "").optString("spotlight")));
            // Each control is replaced by its counterpart: the collapse control goes away, and
            // after minimize and restore the expand control shows again.
            screen.findViewById(R.id.iv_video_collapse).performClick();
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_video_collapse) == null);
            screen.findViewById(R.id.iv_video_minimize).performClick();
            screen.findViewById(R.id.iv_video_restore).performClick();
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_video_restore) == null
                    && screen.findViewById(R.id.iv_video_expand).isShown());

            // Locking access from the More menu shows the lock indicator.
            LiveMeetTesting.more(screen, R.string.Lock_meet_access);
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_lock_indication).getVisibility() == View.VISIBLE);

            // Ending asks for confirmation. After it, Bob receives MEET_ENDED and the screen
            // finishes.
            screen.findViewById(R.id.btn_end_meet).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            bob.await("MEET_ENDED");
            AppTesting.idleUntil(screen::isFinishing);
        }
    }

    @Test
    public void aMemberJoinsByTheLinkAndFollowsTheHost() throws Exception {
        // Ann and Cat are raw connections and Bob is the app's user. Ann joins first, and the
        // roster later lists her as host and presenter.
        try (RawClient ann = new RawClient(t.meets.server, "ann@acme.example");
             RawClient cat = new RawClient(t.meets.server, "cat@acme.example")) {
            ann.send("JOIN_MEET", t.meetId, null, null);
            AppTesting.logIn("bob@acme.example", "Secret#123");
            // The link is opened as a view intent. Robolectric only records started activities, so
            // the test builds each step of the chain, HandleJoinMeetActivity and then the meet
            // screen, from the next started intent.
            Uri link = Uri.parse("moxo://?action=meet&meet_id=" + t.meetId);
            Robolectric.buildActivity(MoxoSchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
            Robolectric.buildActivity(HandleJoinMeetActivity.class, AppTesting.nextStarted(HandleJoinMeetActivity.class))
                    .setup();
            LiveMeetActivity screen = t.openMeet();
            AppTesting.idleUntil(() -> LiveMeetTesting.roster(screen).equals(Arrays.asList("Ann Lee (Host, Presenter)", "Bob Roe")));
            LiveMeetTesting.joinAudio(screen);

            t.meets.server.addResource("R_plan.pdf", "%PDF".getBytes()); // Ann shares a file of the meet's binder
            // The item's resource names the PDF bytes added on the line above, and F1 is the id
            // the sharing state refers to.
            t.meets.server.putItem(t.meetId, "F1", new JSONObject().put("name", "Plan.pdf").put("list", "files")
                    .put("resource", "R_plan.pdf"));
            ann.send("SET_MEET_STATE", t.meetId, null, new JSONObject().put("sharing", "F1"));
            AppTesting.idleUntil(() -> screen.findViewById(R.id.tv_current_page) != null);
            // Sharing F1 brings up the page indicator, which reads Page 1 of 1.
            assertEquals("Page 1 of 1", ((TextView) screen.findViewById(R.id.tv_current_page)).getText().toString());
            ann.send("SET_MEET_STATE", t.meetId, null, new JSONObject().put("sharing", "")); // her Stop sharing
            // An empty sharing value ends the sharing, and the page indicator is removed from the
            // layout, not just hidden.
            AppTesting.idleUntil(() -> screen.findViewById(R.id.tv_current_page) == null);

            // Ann targets Bob's record, R plus his id, rather than her own, and Bob's voice button
            // follows to muted.
            ann.send("SET_PARTICIPANT", t.meetId, "R" + t.meets.bob.id, new JSONObject().put("muted", true));
            AppTesting.idleUntil(() -> "muted".equals(screen.findViewById(R.id.btn_voice).getContentDescription()));

            ann.send("SET_PARTICIPANT", t.meetId, null, new JSONObject().put("video", true).put("video_width", 320)
                    .put("video_height", 240));
            // Ann turns on 320x240 video and spotlights herself; the big view must then show her
            // active video.
            ann.send("SET_MEET_STATE", t.meetId, null, new JSONObject().put("spotlight", t.meets.ann.id));
            RosterVideoView big = LiveMeetTesting.all(screen.findViewById(R.id.video_container), RosterVideoView.class).get(0);
            AppTesting.idleUntil(() -> big.isActiveVideoShown() && "Ann Lee".equals(big.getActiveRoster().getName()));

            // Handing presenter to Bob brings a toast naming him as presenter.
            ann.send("SET_MEET_STATE", t.meetId, null, new JSONObject().put("presenter", t.meets.bob.id));
            AppTesting.idleUntil(() -> screen.getString(R.string.is_presenter_now, "Bob Roe")
                    .equals(ShadowToast.getTextOfLatestToast()));
            // Host goes to Bob and presenter goes back to Ann in one update. Bob's entry then
            // lists Host and Muted, the latter from Ann's mute above.
            ann.send("SET_MEET_STATE", t.meetId, null, new JSONObject().put("host", t.meets.bob.id).put("presenter", t.meets.ann.id));
            AppTesting.idleUntil(() -> LiveMeetTesting.roster(screen).contains("Bob Roe (Host, Muted)"));
            cat.send("JOIN_MEET", t.meetId, null, null); // Bob, now host, taps Ann's tile: her spotlight was set by her
            // Cat's 320x240 video makes the expand control show for Bob.
            cat.send("SET_PARTICIPANT", t.meetId, null, new JSONObject().put("video", true).put("video_width", 320)
                    .put("video_height", 240));
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_video_expand) != null
                    && screen.findViewById(R.id.iv_video_expand).isShown());
            screen.findViewById(R.id.iv_video_expand).performClick();
            AppTesting.idleUntil(() -> tile(screen, "Ann Lee") != null);
            // With the spotlight already on Ann, set by her, item 2 of her tile's menu is titled
            // Lock for all. In the host test, the same item set the spotlight.
            tile(screen, "Ann Lee").performClick();
            assertEquals(screen.getString(R.string.Lock_for_all),
                    ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(2).getTitle().toString());
            // Participants opens another meet screen, which openMeet takes so that it is closed
            // with the test.
            LiveMeetTesting.more(screen, R.string.Participants);
            LiveMeetActivity participants = t.openMeet();
            ListView list = participants.findViewById(android.R.id.list);
            // The first row is Ann, now only Presenter after the host change.
            assertEquals("Ann Lee (Presenter)", list.getAdapter().getItem(0));
            // Tapping her row and picking Make host gives host back to Ann, as the main screen's
            // roster then shows.
            shadowOf(list).performItemClick(0);
            AppTesting.pickInDialog(screen.getString(R.string.Make_host));
            AppTesting.idleUntil(() -> LiveMeetTesting.roster(screen).contains("Ann Lee (Host, Presenter)"));

            // The call id opens the details screen as a third meet screen.
            screen.findViewById(R.id.tv_call_id).performClick();
            LiveMeetActivity details = t.openMeet();
            // When Ann ends the meet, all three open screens must finish.
            ann.send("END_MEET", t.meetId, null, null);
            AppTesting.idleUntil(() -> screen.isFinishing() && participants.isFinishing() && details.isFinishing());
        }
    }

    @Test
    public void aCallFromABinderRingsUntilThePeerJoins() throws Exception {
        // Pair holds only Ann and Bob, and Meet now there rings Bob with no choice asked.
        t.meets.server.addBinder("Pair", t.meets.ann, t.meets.bob);
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity binder = t.meets.openBinder("Pair");
        shadowOf(binder).clickMenuItem(R.string.Meet_now);
        LiveMeetActivity screen = t.openMeet();
        // While the call rings, the screen shows the callee's name.
        assertEquals("Bob Roe", ((TextView) screen.findViewById(R.id.tv_callee_name)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_callee_name).isShown());
        try (RawClient bob = new RawClient(t.meets.server, "bob@acme.example");
             RawClient cat = new RawClient(t.meets.server, "cat@acme.example")) {
            String meetId = MeetManager.getInstance().getMeetId();
            bob.send("JOIN_MEET", meetId, null, null);
            // Bob joining ends the ringing: the callee name is removed from the layout, and the
            // roster and video area show.
            AppTesting.idleUntil(() -> screen.findViewById(R.id.tv_callee_name) == null
                    && LiveMeetTesting.roster(screen).equals(Arrays.asList("Ann Lee (Host, Presenter)", "Bob Roe")));
            assertTrue(screen.findViewById(R.id.video_container).isShown());

            LiveMeetTesting.more(screen, R.string.Invite); // Bob, in the call, is checked; Cat is picked
            // Invite opens the picker, which the test builds from the next started intent.
            InviteActivity picker = Robolectric.buildActivity(InviteActivity.class,
                    AppTesting.nextStarted(InviteActivity.class)).setup().get();
            ListView users = picker.findViewById(android.R.id.list);
            // Rows are gathered by position so that Bob and Cat are found by name; indexOf gives
            // -1 for a name not listed.
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < users.getCount(); i++) {
                names.add(users.getItemAtPosition(i));
            }
            assertTrue(users.isItemChecked(names.indexOf("Bob Roe")));
            shadowOf(users).performItemClick(names.indexOf("Cat Poe"));
            picker.findViewById(android.R.id.button1).performClick();
            // Cat's connection receives something carrying the meet id, and the meet's server
            // record then lists her among its members.
            cat.await(meetId);
            assertTrue(t.meets.server.getObject(meetId, "").optJSONArray("members").toString().contains(t.meets.cat.id));
        }
    }

    @Test
    public void meetNowInAGroupBinderCallsTheMemberPicked() throws Exception {
        t.meets.server.addBinder("Pair", t.meets.ann, t.meets.bob);
        AppTesting.logIn("ann@acme.example", "Secret#123");
        t.meets.openBinder("Pair"); // stays open under Team's screen, and calls no one
        // Team's Meet now offers a member choice, unlike Pair.
        MXStackActivity binder = t.meets.openBinder("Team");
        shadowOf(binder).clickMenuItem(R.string.Meet_now);
        // Picking Cat makes her the callee, and the server adds her to the meet's members.
        AppTesting.pickInDialog("Cat Poe");
        LiveMeetActivity screen = t.openMeet();
        assertEquals("Cat Poe", ((TextView) screen.findViewById(R.id.tv_callee_name)).getText().toString());
        AppTesting.idleUntil(() -> t.meets.server.getObject(MeetManager.getInstance().getMeetId(), "")
                .optJSONArray("members").toString().contains(t.meets.cat.id));
        // No meet named after Bob exists on the server, so the Pair binder left open below started
        // no call.
        assertNull(t.meets.server.findObject("name", screen.getString(R.string._Meet, "Bob Roe")));
        assertNull(shadowOf(screen.getApplication()).peekNextStartedActivity()); // no second call screen
    }

    /** The thumbnail of this participant in the expanded strip of the video area. */
    private static VideoThumbView tile(Activity screen, String name) {
        // Only tiles whose parent is a ThumbsListView count, so thumbs elsewhere in the video
        // container are skipped. Null is returned until the tile exists, which is why callers test
        // it inside idleUntil.
        for (VideoThumbView v : LiveMeetTesting.all(screen.findViewById(R.id.video_container), VideoThumbView.class)) {
            if (v.getParent() instanceof ThumbsListView && v.getRoster() != null && name.equals(v.getRoster().getName())) {
                return v;
            }
        }
        return null;
    }
}
