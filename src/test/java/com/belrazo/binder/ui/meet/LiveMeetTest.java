package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.meet.roster.thumbs.ThumbsListView;
import com.belrazo.binder.ui.meet.roster.view.VideoThumbView;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live meet between people: Ann's app and the others' devices (raw connections). */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetTest {
    private final LiveMeetTesting t = new LiveMeetTesting();

    @Before
    public void setUp() throws Exception {
        t.start();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void theHostStartsTheMeetOthersJoinByItsLinkAndTheHostLeadsIt() throws Exception {
        LiveMeetActivity screen = t.startFromBinder();
        LiveMeetTesting.pick(screen.getString(R.string.Call_using_Internet_Audio));
        AppTesting.idleUntil(() -> t.meets.server.getObject(t.meetId, "R" + t.meets.ann.id).optBoolean("audio"));
        String link = MeetManager.getInstance().getMeetLink();
        try (RawClient bob = new RawClient(t.meets.server, "bob@acme.example");
             RawClient cat = new RawClient(t.meets.server, "cat@acme.example")) {
            String meetId = Uri.parse(link).getQueryParameter("meet_id");
            bob.send("SUBSCRIBE_BOARD", meetId, null, null);
            bob.send("JOIN_MEET", meetId, null, null);
            cat.send("JOIN_MEET", meetId, null, null);
            AppTesting.idleUntil(() -> LiveMeetTesting.roster(screen).equals(
                    Arrays.asList("Ann Lee (Host, Presenter)", "Bob Roe", "Cat Poe")));

            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("audio", true).put("muted", false));
            screen.findViewById(R.id.btn_more).performClick();
            LiveMeetTesting.pick(screen.getString(R.string.Mute_All));
            bob.await("MEET_AUDIO_MUTED_BY_HOST");
            assertTrue(t.meets.server.getObject(meetId, "R" + t.meets.bob.id).optBoolean("muted"));

            bob.send("SET_PARTICIPANT", meetId, null, new JSONObject().put("video", true).put("video_width", 640)
                    .put("video_height", 480));
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_video_expand) != null
                    && screen.findViewById(R.id.iv_video_expand).isShown());
            screen.findViewById(R.id.iv_video_expand).performClick();
            AppTesting.idleUntil(() -> tile(screen, "Bob Roe") != null && tile(screen, "Bob Roe").getRoster().isVideoStarted());
            tile(screen, "Bob Roe").performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
            AppTesting.idleUntil(() -> t.meets.bob.id.equals(t.meets.server.getObject(meetId, "").optString("spotlight")));

            screen.findViewById(R.id.btn_more).performClick();
            LiveMeetTesting.pick(screen.getString(R.string.Lock_meet_access));
            AppTesting.idleUntil(() -> screen.findViewById(R.id.iv_lock_indication).getVisibility() == View.VISIBLE);
            cat.send("LEAVE_MEET", meetId, null, null);
            assertEquals(423, cat.request("JOIN_MEET", meetId, null, null).optInt("code"));

            screen.findViewById(R.id.btn_end_meet).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            bob.await("MEET_ENDED");
            AppTesting.idleUntil(screen::isFinishing);
        }
    }

    /** The thumbnail of this participant in the expanded strip of the video area. */
    private static VideoThumbView tile(Activity screen, String name) {
        List<View> tiles = new ArrayList<>();
        collect(screen.findViewById(R.id.video_container), tiles);
        for (View v : tiles) {
            if (((VideoThumbView) v).getRoster() != null && name.equals(((VideoThumbView) v).getRoster().getName())) {
                return (VideoThumbView) v;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> tiles) {
        if (v instanceof VideoThumbView && v.getParent() instanceof ThumbsListView) {
            tiles.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), tiles);
            }
        }
    }
}
