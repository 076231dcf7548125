/*
 * Tests the meet screen's own controls in the meet Ann started and joined with Internet audio:
 * mute, speaker, camera, recording, screen and page sharing, chat, details, minimizing and saving
 * the recording. Before each test, the fixture starts the server, two cameras (front and back) are
 * registered with the shadow camera manager, and the meet is started from its binder. After each
 * test, the fixture closes the screens and the server. Menu choices are made through popup item
 * ids and dialogs. Results are checked on screen and in the server's JSON records, read through
 * me() and getObject.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.ui.chat.ChatTesting;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.CameraInfo;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;
import com.belrazo.mepwl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meet screen's own controls, as Ann uses them in the meet she started. */
@RunWith(RobolectricTestRunner.class)
public class MeetControlsTest {
    /**
     * JUnit makes a new instance for each test, so each gets a fresh fixture; screen is the live
     * meet opened in setUp.
     */
    private final LiveMeetTesting t = new LiveMeetTesting();
    private LiveMeetActivity screen;

    @Before
    public void setUp() throws Exception {
        t.start();
        // The camera ids are the facing constants as strings. Both cameras must be present for the
        // switch from front to back below.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(cameras).addCamera(String.valueOf(facing), camera);
        }
        // Audio is joined here, so every test starts with the voice button reading unmuted.
        screen = t.startFromBinder();
        LiveMeetTesting.joinAudio(screen);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * Ann's participant record, read anew on each call so that idleUntil conditions see every
     * server update.
     */
    private JSONObject me() {
        return t.meets.server.getObject(t.meetId, "R" + t.meets.ann.id);
    }

    @Test
    public void audioSpeakerVideoRecordingAndScreenSharing() {
        // Each tap toggles: muted is checked on the server and in the button's content
        // description, then unmuted again.
        screen.findViewById(R.id.btn_voice).performClick();
        AppTesting.idleUntil(() -> me().optBoolean("muted") && "muted".equals(screen.findViewById(R.id.btn_voice).getContentDescription()));
        screen.findViewById(R.id.btn_voice).performClick();
        AppTesting.idleUntil(() -> "unmuted".equals(screen.findViewById(R.id.btn_voice).getContentDescription()));

        ImageButton speaker = screen.findViewById(R.id.btn_speaker);
        speaker.performClick();
        // The speaker state is read from the resource id the button's drawable was created from.
        AppTesting.idleUntil(() -> shadowOf(speaker.getDrawable()).getCreatedFromResId() == R.drawable.speak_on);

        screen.findViewById(R.id.btn_video).performClick();
        // Starting video publishes it at width 640, with the front camera first.
        AppTesting.idleUntil(() -> me().optBoolean("video") && me().optInt("video_width") == 640);
        assertEquals(CameraInfo.Facing.Front, MeetManager.getInstance().getVideoManager().getCurrentCamera().getFacing());
        screen.findViewById(R.id.btn_video).performClick();
        // Item 102 of the video menu switches to the back camera. The check runs with no wait, so
        // the switch is done when the click handler returns. Item 103 then stops video.
        LiveMeetTesting.popupItem(102);
        assertEquals(CameraInfo.Facing.Back, MeetManager.getInstance().getVideoManager().getCurrentCamera().getFacing());
        screen.findViewById(R.id.btn_video).performClick();
        LiveMeetTesting.popupItem(103);
        AppTesting.idleUntil(() -> !me().optBoolean("video"));

        // Recording starts and stops from the More menu, shown by the recording indicator.
        LiveMeetTesting.more(screen, R.string.Start_Record);
        AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_rec_indication).getVisibility() == View.VISIBLE);
        LiveMeetTesting.more(screen, R.string.stop_record);
        AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_rec_indication).getVisibility() != View.VISIBLE);

        screen.findViewById(R.id.btn_sharing).performClick();
        // After item 4, t.meets.answer is given the screen and an empty Intent, and the meet's
        // sharing then becomes screen.
        LiveMeetTesting.popupItem(4);
        t.meets.answer(screen, new Intent());
        AppTesting.idleUntil(() -> "screen".equals(t.meets.server.getObject(t.meetId, "").optString("sharing")));
        screen.findViewById(R.id.btn_sharing).performClick();
        // Item 106 stops screen sharing, and the sharing field is removed from the meet record
        // rather than left empty.
        LiveMeetTesting.popupItem(106);
        AppTesting.idleUntil(() -> !t.meets.server.getObject(t.meetId, "").has("sharing"));
    }

    @Test
    public void screenSharingBlockedByPolicyIsOnlyToldOf() {
        // FeatureFlags is a singleton that outlives the test, so the finally block restores the
        // flag even when an assertion fails.
        FeatureFlags.getInstance().set(R.bool.enable_screenshot, false);
        try {
            screen.findViewById(R.id.btn_sharing).performClick();
            LiveMeetTesting.popupItem(4);
            AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(R.string.Screen_share_blocked)
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // Confirming the blocked alert and idling 200 ms gives any late activity start time to
            // show up before the check.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTesting.idle(200);
            assertNull(shadowOf(screen.getApplication()).peekNextStartedActivity()); // no screen capture asked for
        } finally {
            FeatureFlags.getInstance().set(R.bool.enable_screenshot, true);
        }
    }

    @Test
    public void chatDetailsAndMinimizing() throws Exception {
        // Bob posts a top-level feed message through a raw connection, which is closed right
        // after.
        try (RawClient bob = new RawClient(t.meets.server, "bob@acme.example")) {
            bob.send("CREATE_OBJECT", t.meetId, null, new JSONObject().put("props", new JSONObject().put("list", "feeds")
                    .put("parent", "").put("text", "Hi").put("actor", t.meets.bob.id)));
        }
        TextView badge = screen.findViewById(R.id.tv_badge);
        // One unread message shows as badge 1, and opening the chat hides the badge.
        AppTesting.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        screen.findViewById(R.id.btn_livechat).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        // The chat row reads as sender name, a colon, then the text.
        assertEquals("Bob Roe: Hi", ((android.widget.ListView) screen.findViewById(R.id.livechat_container)
                .findViewById(android.R.id.list)).getAdapter().getItem(0));

        screen.findViewById(R.id.tv_call_id).performClick();
        // The call id opens a details screen, which the fixture keeps so it is closed with the
        // test.
        LiveMeetActivity details = t.openMeet();
        assertEquals(t.meetId, ((TextView) details.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(MeetManager.getInstance().getMeetLink(), ((TextView) details.findViewById(R.id.tv_link)).getText().toString());
        // Details show the meet id, its link and Ann as host, and no password section for this
        // meet.
        assertEquals(View.GONE, details.findViewById(R.id.password_layout).getVisibility());
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.tv_host)).getText().toString());
        details.findViewById(R.id.iv_meet_share).performClick();
        // The started intent carries the sharing intent as EXTRA_INTENT, chooser style, and its
        // EXTRA_TEXT is the meet link.
        assertEquals(MeetManager.getInstance().getMeetLink(), AppTesting.nextStarted()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Switching to floating finishes the screen while the meet goes on.
        screen.findViewById(R.id.btn_switch_to_floating).performClick();
        assertTrue(screen.isFinishing() && MeetManager.isInMeeting());
    }

    @Test
    public void sharePagesShowsThePickedFilesPagesUntilStopSharing() throws Exception {
        try (RawClient bob = new RawClient(t.meets.server, "bob@acme.example")) {
            // Bob joins so that another participant receives the sharing state, which the await
            // below checks.
            bob.send("JOIN_MEET", t.meetId, null, null);
            screen.findViewById(R.id.btn_sharing).performClick();
            // Item 3 shares pages. The picked Plan.pdf shows as Page 1 of 1 with its name first in
            // the sharing bar, and the meet's sharing field holds the id of a record named
            // Plan.pdf.
            LiveMeetTesting.popupItem(3);
            ChatTesting.pick(screen, "Plan.pdf", "%PDF".getBytes());
            AppTesting.idleUntil(() -> screen.findViewById(R.id.tv_current_page) != null);
            assertEquals("Page 1 of 1", ((TextView) screen.findViewById(R.id.tv_current_page)).getText().toString());
            ViewGroup bar = screen.findViewById(R.id.sharing_container);
            assertEquals("Plan.pdf", ((TextView) bar.getChildAt(0)).getText().toString());
            String shared = t.meets.server.getObject(t.meetId, "").optString("sharing");
            assertEquals("Plan.pdf", t.meets.server.getObject(t.meetId, shared).optString("name"));
            screen.findViewById(R.id.btn_sharing).performClick(); // Add: the meet shares the second file instead
            // Item 105 replaces the shared file, so both the bar and the sharing id move to
            // Permit.pdf.
            LiveMeetTesting.popupItem(105);
            ChatTesting.pick(screen, "Permit.pdf", "%PDF".getBytes());
            AppTesting.idleUntil(() -> "Permit.pdf".equals(((TextView) bar.getChildAt(0)).getText().toString()));
            shared = t.meets.server.getObject(t.meetId, "").optString("sharing");
            assertEquals("Permit.pdf", t.meets.server.getObject(t.meetId, shared).optString("name"));
            // Bob's connection must see the new sharing id pushed, matched as JSON text.
            bob.await("\"sharing\":\"" + shared + "\"");
            screen.findViewById(R.id.btn_sharing).performClick();
            // Item 104 stops page sharing and removes the page indicator.
            LiveMeetTesting.popupItem(104);
            AppTesting.idleUntil(() -> screen.findViewById(R.id.tv_current_page) == null);
        }
    }

    @Test
    public void aPickedFileThatCannotBeReadIsToldOf() {
        screen.findViewById(R.id.btn_sharing).performClick();
        LiveMeetTesting.popupItem(3);
        // The reply carries a content URI the app cannot read; the outcome checked is a
        // Preview_not_available toast.
        t.meets.answer(screen, new Intent().setData(Uri.parse("content://com.example.documents/document/4712")));
        assertEquals(screen.getString(R.string.Preview_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordingIsSavedIntoTheBinderPickedAtTheEnd() {
        LiveMeetTesting.more(screen, R.string.Start_Record);
        AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_rec_indication).getVisibility() == View.VISIBLE);
        // Ending while recording first asks to confirm the end, then offers to save files;
        // accepting starts a binder picker.
        screen.findViewById(R.id.btn_end_meet).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(() -> screen.getString(R.string.title_save_files)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pick = AppTesting.nextStarted();
        // Team is picked in the binder picker and the result is fed back to the meet screen. The
        // screen then finishes and shows a Files saved toast.
        MXStackActivity picker = ChatTesting.pickBinder(pick, "Team");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppTesting.idleUntil(screen::isFinishing);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.Files_saved)));
        // The recording is stored as Team's first file, named Budget recording after the meet.
        assertEquals("Budget recording", t.meets.server.getItems(t.meets.teamId, "files").get(0).optString("name"));
    }
}
