package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.calendar.MeetTesting;
import com.belrazo.mepwl.AppTesting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Live meets as the app reaches them: Ann hosts "Budget" (Ann, Bob), scheduled in an hour, with its flow.
 */
class LiveMeetTesting {
    /**
     * Also used by the tests for the server, the accounts and the meet's objects.
     */
    final MeetTesting meets = new MeetTesting();
    /**
     * Every meet screen opened here, kept so stop can close each one.
     */
    private final List<ActivityController<LiveMeetActivity>> screens = new ArrayList<>();
    String meetId;

    void start() throws Exception {
        meets.start();
        // 3600000 ms is one hour, so the meet starts in an hour rather than already running.
        meetId = meets.addMeetWithFlow(System.currentTimeMillis() + 3600000);
        // Granted before any meet screen opens, so joining audio and turning on video find both
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // a call's ringback plays as a long sound would
        ShadowMediaPlayer.setMediaInfoProvider(ringback -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Closes the screens first, then the meet manager, then the server.
     */
    void stop() {
        for (ActivityController<LiveMeetActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // getInstance hands out one shared manager; releasing it keeps this test's meet out of the
        // next test.
        MeetManager.getInstance().release();
        meets.server.stop();
    }

    /** Ann starts the meet from its binder: its details' Start hands it back to the binder screen, which starts it live. */
    LiveMeetActivity startFromBinder() {
        AppTesting.logIn("ann@acme.example", "Secret#123");
        MXStackActivity binder = meets.openBinder("Budget");
        MeetTesting.tapFlowRow(binder);
        // Robolectric only records a started activity, so the details screen is built here from
        // the binder's intent.
        Intent started = AppTesting.nextStarted(MXStackActivity.class);
        MXStackActivity details = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        AppTesting.idleUntil(() -> details.findViewById(com.belrazo.mepwl.R.id.btn_start_meet).isShown());
        details.findViewById(com.belrazo.mepwl.R.id.btn_start_meet).performClick();
        // Waits until Start has finished the details screen, so its result code and intent are
        // final.
        AppTesting.idleUntil(details::isFinishing);
        // The same intent goes back with the result, so the binder matches it to the request it
        // made.
        shadowOf(binder).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        return openMeet();
    }

    /** The meet screen the app opened (closed with the test). */
    LiveMeetActivity openMeet() {
        // Registered in screens so stop closes it; nextStarted takes the latest intent for
        // LiveMeetActivity.
        screens.add(Robolectric.buildActivity(LiveMeetActivity.class, AppTesting.nextStarted(LiveMeetActivity.class)).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Joins the meet's audio from the dialog it asks with, and waits until the microphone is on. */
    static void joinAudio(Activity screen) {
        AppTesting.pickInDialog(screen.getString(com.belrazo.mepwl.R.string.Call_using_Internet_Audio));
        // The voice button's description becoming "unmuted" is the sign that the microphone is on.
        AppTesting.idleUntil(() -> "unmuted".equals(screen.findViewById(com.belrazo.mepwl.R.id.btn_voice)
                .getContentDescription()));
    }

    /** Picks this action of the meet screen's More menu. */
    static void more(Activity screen, int action) {
        screen.findViewById(com.belrazo.mepwl.R.id.btn_more).performClick();
        AppTesting.pickInDialog(screen.getString(action));
    }

    /** Picks the item with this id of the popup menu shown last. */
    static void popupItem(int id) {
        // The popup the last click showed. Its listener is called directly with the item that
        // findItem returns for this id.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /** The views of this type in the view's tree. */
    static <T extends View> List<T> all(View v, Class<T> type) {
        // Depth first: the view itself comes before its children, so the list follows tree order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        // For a view that is not a ViewGroup the loop never runs, and only the view itself can be
        // added.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    /** Who the meet's controls panel lists. */
    static List<String> roster(Activity screen) {
        // Looked up inside the controls panel, because the live chat panel holds its own
        // android.R.id.list.
        ListView list = screen.findViewById(com.belrazo.mepwl.R.id.meet_control_container).findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each name is the adapter item's toString.
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }
}
