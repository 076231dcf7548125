/*
 * Checks, run under Robolectric, of what a live meet relies on: signal quality levels, roster
 * matching and equivalence, the name colour of the roster video view, and how a board event
 * subscriber routes pushed events and failed responses to its listeners. Each test builds its
 * objects directly. The last one fakes the network client so that the test itself drives the
 * subscription callback and reads a log of listener calls.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.auth.BoardEventSubscriber;
import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.binder.ui.meet.roster.view.RosterVideoView;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.meetsdk.ConnectionManager.SignalQuality;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the live meet rests on. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetRulesTest {

    @Test
    public void signalQualityLevels() {
        // Only these three levels are pinned; nothing here fixes the quality of any other level.
        assertEquals(SignalQuality.Weak, SignalQuality.fromLevel(2));
        assertEquals(SignalQuality.Bad, SignalQuality.fromLevel(3));
        assertEquals(SignalQuality.Good, SignalQuality.fromLevel(9));
    }

    @Test
    public void rostersMatchByTheEndOfTheirIdAndAreEquivalentInAllButWhoTheyAre() {
        // The two rosters share the first constructor argument and differ only in participant id.
        Roster full = new Roster(new ParticipantEntity("M1", "RU1234")), tail = new Roster(new ParticipantEntity("M1", "R34"));
        // The match is one-way: the longer id matches the shorter but not the reverse, and a null
        // roster never matches.
        assertTrue(full.endsWithParticipantId(tail));
        assertFalse(tail.endsWithParticipantId(full));
        assertFalse(full.endsWithParticipantId(null));
        // Equivalence ignores the first constructor argument (M1 against M2) but not the
        // video-started flag, as the next three lines show.
        Roster copy = new Roster(new ParticipantEntity("M2", "RU1234"));
        assertTrue(full.isEquivalentTo(copy));
        copy.setVideoStarted(true);
        assertFalse(full.isEquivalentTo(copy));
    }

    @Test
    public void theSpeakersNameIsColouredByTheVideoSize() {
        RosterVideoView view = new RosterVideoView(RuntimeEnvironment.getApplication());
        // The name label is reached by position, as the second child of the view's second child,
        // so a change in the view's child order breaks this cast.
        TextView name = (TextView) ((LinearLayout) view.getChildAt(1)).getChildAt(1);
        // Each row is width, height and expected colour. Width alone does not decide the colour:
        // 200x600 must be green while 200x300 must be white.
        int[][] sizes = {{640, 360, Color.GREEN}, {200, 600, Color.GREEN}, {320, 240, Color.WHITE}, {200, 300, Color.WHITE},
                {160, 120, Color.RED}};
        for (int[] size : sizes) {
            view.onVideoSizeChanged(size[0], size[1]);
            // The message names the size, e.g. 160x120, so a failure shows which row broke.
            assertEquals(size[0] + "x" + size[1], size[2], name.getCurrentTextColor());
        }
    }

    @Test
    public void boardEventsReachTheirListeners() throws Exception {
        // A one-element array lets the anonymous client hand the registered listener back to the
        // test, since a captured local must be effectively final.
        NetworkDefs.SubscriptionListener[] subscription = new NetworkDefs.SubscriptionListener[1];
        NetworkDefs client = new NetworkDefs() {
            @Override
            public void registerListener(String requestId, SubscriptionListener listener) {
                subscription[0] = listener;
            }

            // Requests are dropped; the test only needs the listener that subscribeEvents
            // registers.
            @Override
            public void sendRequest(Request request) {
            }
        };
        StringBuilder calls = new StringBuilder();
        // One proxy implements all four listener interfaces and logs each call as its name, plus
        // Arrays.toString of its arguments when there are any, then a space. Returning null fits
        // only void methods; a primitive return would fail on unboxing.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            BoardEventSubscriber.MeetEventListener.class, BoardEventSubscriber.AudioConfListener.class,
            BoardEventSubscriber.PageSharingListener.class, BoardEventSubscriber.RecordingListener.class},
            (proxy, method, args) -> {
                calls.append(method.getName()).append(args == null ? "" : Arrays.toString(args)).append(' ');
                return null;
            });
        // The listeners are set before subscribeEvents, which stores the registered listener in
        // subscription[0]; the onExecute calls below would throw on a null element without that
        // registration.
        BoardEventSubscriber events = new BoardEventSubscriber(client, "B1");
        events.setMeetEventListener((BoardEventSubscriber.MeetEventListener) listener);
        events.setAudioConfListener((BoardEventSubscriber.AudioConfListener) listener);
        events.setPageSharingListener((BoardEventSubscriber.PageSharingListener) listener);
        events.setRecordingListener((BoardEventSubscriber.RecordingListener) listener);
        events.subscribeEvents();
        // One push carries six events in order. The status 5 update for P2 leaves no P2 call in
        // the expected log, while the status 10 update gives onPageChanged[P1].
        subscription[0].onExecute(new Response(new JSONObject("{\"kind\":\"push\",\"data\":{\"event\":["
                + "{\"name\":\"MEET_HOST_CHANGED\"},{\"name\":\"MEET_AUDIO_CONF_STARTED\"},"
                + "{\"name\":\"MEET_DS_STATUS_UPDATED\",\"status\":10,\"page_id\":\"P1\"},"
                + "{\"name\":\"MEET_DS_STATUS_UPDATED\",\"status\":5,\"page_id\":\"P2\"},"
                + "{\"name\":\"MEET_RECORDING_UPDATE\",\"status\":2},{\"name\":\"MEET_PAGE_SHARING_STOPPED\"}]}}")), "1");
        // A push without data and then a failed response with code 404 follow. With the events
        // above, they must yield exactly the expected sequence, trailing space included.
        subscription[0].onExecute(new Response(new JSONObject("{\"kind\":\"push\"}")), "1");
        subscription[0].onResponse(new Response(new JSONObject("{\"status\":\"ERROR\",\"code\":404}")), "1");
        assertEquals("onHostChanged onAudioConfStarted onTelephonyConfReady onPageChanged[P1] "
                + "onRecordingStatusChanged[2] onPageShared[null] onBoardStateNotReady onMeetEnded ", calls.toString());
    }
}
