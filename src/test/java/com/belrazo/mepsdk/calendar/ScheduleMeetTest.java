/*
 * Drives the meet scheduling screen as Ann and checks what reaches the server. One test schedules
 * from the home's menu: it sets a title, picks a start through the date and time pickers and adds
 * two invitees through the invite picker. Another schedules from binder Team, whose other members
 * are prefilled. The third breaks each rule in turn and checks that no meet is created. The shared
 * fixture starts the server with Ann, Bob, Cat and Team, and the server is stopped after each
 * test.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepwl.AppTesting;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.ui.util.DayUtils;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.binder.ui.vo.ContactInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import standin.server.Account;

import static com.belrazo.mepwl.AppTesting.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduling a meet (J1): from the home with invitees picked, and from a binder with its members. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetTest {
    private final MeetTesting meets = new MeetTesting();

    @Before
    public void setUp() throws Exception {
        // The fixture has to start and point the app at its server before Ann can log in.
        meets.start();
        AppTesting.logIn("ann@acme.example", "Secret#123");
    }

    @After
    public void tearDown() {
        meets.server.stop();
    }

    @Test
    public void fromTheHomeWithTwoInvitees() throws Exception {
        MXStackActivity screen = meets.scheduleFromHome();
        ((EditText) screen.findViewById(R.id.et_meet_title)).setText("Budget");
        screen.findViewById(R.id.layout_start_time).performClick();
        Calendar day = Calendar.getInstance();
        // Three days ahead keeps the start in the future.
        day.add(Calendar.DAY_OF_MONTH, 3);
        MeetTesting.pick(screen, day, 10, 0);
        LinearLayout members = screen.findViewById(R.id.layout_members);
        // The last child of the members row is the add button, which starts the invite picker.
        members.getChildAt(members.getChildCount() - 1).performClick();
        Intent invite = nextStarted(InviteActivity.class);
        InviteActivity picker = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
        ListView users = picker.findViewById(android.R.id.list);
        // The first two rows are checked and confirmed, picking two contacts. The picker's result
        // is then handed back to the schedule screen as if the picker had returned.
        users.setItemChecked(0, true);
        users.setItemChecked(1, true);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(screen).receiveResult(invite, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.btn_right_text).performClick();

        String meetId = meets.meetNamed("Budget");
        // Three members means Ann as host plus both picked invitees.
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "").optJSONArray("members").length() == 3);
        JSONObject meet = meets.server.getObject(meetId, "");
        // The expected start is the picked day at 10:00:00.000 local time. No end was picked, yet
        // the end comes out one hour later.
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), meet.getLong("start_time"));
        assertEquals(day.getTimeInMillis() + 3600000, meet.getLong("end_time"));
        assertEquals(meets.ann.id, meet.getString("host"));
        assertTrue(meet.getJSONArray("members").toString().contains(meets.cat.id));
        AppTesting.idleUntil(() -> screen.getString(R.string.Schedule_Meet_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fromABinderWithItsMembers() throws Exception {
        MXStackActivity binder = meets.openBinder("Team");
        shadowOf(binder).clickMenuItem(R.string.Schedule_meet);
        MXStackActivity screen = meets.open();
        LinearLayout members = screen.findViewById(R.id.layout_members);
        assertEquals(3, members.getChildCount()); // Bob, Cat and the add button
        screen.findViewById(R.id.btn_right_text).performClick();

        // No title was typed, so the meet is looked up under this name. Its three members are Ann
        // and the two prefilled members.
        String meetId = meets.meetNamed("Ann's Meet");
        AppTesting.idleUntil(() -> meets.server.getObject(meetId, "").optJSONArray("members").length() == 3);
    }

    @Test
    public void theRulesKeepWrongMeetsFromTheServer() throws Exception {
        MXStackActivity screen = meets.scheduleFromHome();
        ScheduleMeetFragment fragment = (ScheduleMeetFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        screen.findViewById(R.id.layout_start_time).performClick();
        // The start date picker cannot go back before today.
        assertTrue(DayUtils.isSameDay(MeetTesting.datePicker(screen).getMinDate().getTimeInMillis(),
                System.currentTimeMillis()));
        MeetTesting.datePicker(screen).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok)
                .performClick();
        // Confirming the date opens the time picker. It is dismissed so that the end time's picker
        // can be opened.
        MeetTesting.timePicker(screen).dismiss();
        screen.findViewById(R.id.layout_end_time).performClick();
        // The end picker's minimum is the start day. Both sides are whole days since the epoch in
        // UTC: a start at 90000000 ms and a minimum at 86400000 ms both give day 1.
        assertEquals(fragment.mMeetInfo.getStartTime().getTime() / 86400000,
                MeetTesting.datePicker(screen).getMinDate().getTimeInMillis() / 86400000);
        MeetTesting.datePicker(screen).dismiss();

        // The end is set one minute before the start directly on the fragment's meet info,
        // skipping the pickers.
        fragment.mMeetInfo.setEndTime(new Date(fragment.mMeetInfo.getStartTime().getTime() - 60000));
        screen.findViewById(R.id.btn_right_text).performClick(); // ends before it starts: not sent
        fragment.mMeetInfo.setEndTime(new Date(fragment.mMeetInfo.getStartTime().getTime() + 3600000));
        // 1800000 ms is 30 minutes, so the one-hour meet now breaks the plan and the alert names
        // 30.
        meets.server.setOrgProperty(meets.org, "meet_duration_max", 1800000);
        AppTesting.idleUntil(() -> PlanLimits.getMeetDurationMax() == 1800000);
        screen.findViewById(R.id.btn_right_text).performClick(); // longer than the plan allows: not sent
        assertEquals(screen.getString(R.string.Meets_may_last_up_to_minutes_on_your_plan, 30), alert());

        meets.server.setOrgProperty(meets.org, "meet_duration_max", 0);
        // With the session limit at 1, Ann plus Bob makes two participants. Request code 100 with
        // a contacts extra is handed straight to the fragment as the invite picker's answer.
        meets.server.setOrgProperty(meets.org, "group_settings", "{\"session_users_max\":1}");
        AppTesting.idleUntil(() -> PlanLimits.getSessionUsersSetting() == 1 && PlanLimits.getMeetDurationMax() == 0);
        fragment.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                "contacts", new ArrayList<>(Collections.singletonList(new ContactInfo(member(meets.bob))))));
        screen.findViewById(R.id.btn_right_text).performClick(); // Bob is one too many: not sent
        assertEquals(screen.getString(R.string.The_meet_has_more_participants_than_your_plan_allows), alert());
        // Idling first gives any request time to reach the server, so the check that no meet
        // object exists covers all three attempts.
        AppTesting.idle(300);
        assertNull(meets.server.findObject("is_meet", true));
    }

    /**
     * Message of the most recently shown alert dialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * A member entry of binder Team for this account, wrapped as a contact above.
     */
    private Actor member(Account account) {
        Actor actor = new Actor();
        actor.setBinderId(meets.teamId);
        actor.setId(account.id);
        return actor;
    }
}
