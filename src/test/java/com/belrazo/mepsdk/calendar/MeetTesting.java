package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepwl.AppTesting;
import com.belrazo.mepwl.RawClient;
import com.belrazo.mepwl.home.HomeActivity;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.wdullaer.materialdatetimepicker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Calendar;

import standin.server.Account;
import standin.server.Org;
import standin.server.Server;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meets as the app reaches them: Ann, Bob and Cat share binder "Team"; screens open from the home.
 */
public class MeetTesting {
    public final Server server = new Server();
    public Org org;
    public Account ann, bob, cat;
    public String teamId;

    public void start() throws Exception {
        server.start(0);
        org = server.addOrg("Acme");
        ann = server.addAccount(org, "ann@acme.example", null, "Secret#123", "Ann", "Lee");
        bob = server.addAccount(org, "bob@acme.example", null, "Secret#123", "Bob", "Roe");
        cat = server.addAccount(org, "cat@acme.example", null, "Secret#123", "Cat", "Poe");
        // Ann, Bob and Cat all share "Team", so each of them can be invited or picked.
        teamId = server.addBinder("Team", ann, bob, cat);
        AppTesting.pointAt(server);
    }

    /** A meet Ann hosts with Bob, from start for an hour; props adds to it. */
    public String addMeet(long start, JSONObject props) throws Exception {
        String meetId = server.addBinder("Budget", ann, bob);
        // props is changed in place: the flags and times are added to it, and it becomes the
        // binder's own item (id ""). end_time is start_time + 3600000, one hour.
        server.putItem(meetId, "", props.put("is_meet", true).put("host", ann.id).put("start_time", start)
                .put("end_time", start + 3600000));
        return meetId;
    }

    /** Ann's meet "Budget" at this time with Bob, scheduled on her device: the server gives it its flow. */
    public String addMeetWithFlow(long start) throws Exception {
        // A raw client acts as Ann's device. try closes it after the two requests.
        try (RawClient device = new RawClient(server, "ann@acme.example")) {
            // The server replies with the new meet's id under data.meet_id.
            String meetId = device.send("SCHEDULE_MEET", null, null, new JSONObject().put("name", "Budget")
                    .put("start_time", start).put("end_time", start + 3600000)).getJSONObject("data").getString("meet_id");
            // Bob is invited in a second request, after the meet exists.
            device.send("INVITE_MEMBERS", meetId, null, new JSONObject().put("user_ids", new JSONArray().put(bob.id)));
            return meetId;
        }
    }

    /** Taps the meet's flow row in the chat of the meet's binder screen: the meet's details open. */
    public static void tapFlowRow(MXStackActivity binder) {
        ListView chat = binder.findViewById(com.belrazo.common.framework.R.id.lv_chat_content_list);
        // Waits for the flow row to be bound rather than taking the chat as already filled.
        AppTesting.idleUntil(() -> chat.findViewById(com.belrazo.common.framework.R.id.layout_feed) != null);
        chat.findViewById(com.belrazo.common.framework.R.id.layout_feed).performClick();
    }

    /** The schedule screen the home's menu opens. */
    public MXStackActivity scheduleFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu.FIRST + 1, id 2, is the home menu's schedule item.
        shadowOf(home).clickMenuItem(Menu.FIRST + 1);
        return open();
    }

    /** The binder screen of the home's binder with this name. */
    public MXStackActivity openBinder(String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(android.R.id.list);
        // The home list fills later, so the code waits for at least one row.
        AppTesting.idleUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows compare equal to the name, and every matching row is clicked.
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The row click starts the scheme activity, and building it here lets it go on to start
        // the binder screen.
        Robolectric.buildActivity(MoxoSchemeActivity.class, nextStarted(MoxoSchemeActivity.class)).setup();
        MXStackActivity binder = open();
        // Waits until the screen shows the binder's name as its title.
        AppTesting.idleUntil(() -> name.equals(String.valueOf(binder.getTitle())));
        return binder;
    }

    /** The screen the app started last (a MXStackActivity). */
    public MXStackActivity open() {
        return Robolectric.buildActivity(MXStackActivity.class, nextStarted(MXStackActivity.class)).setup().get();
    }

    /** Answers the activity the screen started last with this result. */
    public Intent answer(Activity screen, Intent result) {
        // Takes the last started intent of any class, and always answers it with RESULT_OK.
        Intent started = nextStarted();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    public static DatePickerDialog datePicker(Activity screen) {
        // Runs pending fragment transactions, so a picker that was just shown can be found by its
        // tag.
        screen.getFragmentManager().executePendingTransactions();
        return (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    public static TimePickerDialog timePicker(Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        return (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
    }

    /** Picks the day in the open date picker, then the time in the time picker it opens. */
    public static void pick(Activity screen, Calendar day, int hour, int minute) {
        DatePickerDialog date = datePicker(screen);
        AppTesting.pickDay(date, day);
        // OK on the date picker opens the time picker looked up next.
        date.getDialog().findViewById(R.id.ok).performClick();
        TimePickerDialog time = timePicker(screen);
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        time.getDialog().findViewById(R.id.ok).performClick();
        // Runs pending transactions, so the closed time picker is gone before the caller goes on.
        screen.getFragmentManager().executePendingTransactions();
    }

    /** The meet on the server with this name, once there. */
    public String meetNamed(String name) {
        // A one-slot array, because a lambda cannot assign a local variable; the wait repeats
        // until the server has the object.
        String[] id = new String[1];
        AppTesting.idleUntil(() -> (id[0] = server.findObject("name", name)) != null);
        return id[0];
    }
}
