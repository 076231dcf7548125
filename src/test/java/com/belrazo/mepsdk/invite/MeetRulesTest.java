/*
 * Checks the rules the meet screens rest on without opening any screen: converting repeat settings
 * to and from recurrence rule strings, time zone display names, date text, and turning chosen
 * contacts into invitees.
 */
package com.belrazo.mepsdk.invite;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppSession;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.mepsdk.calendar.MeetTesting;
import com.belrazo.mepsdk.calendar.TimeZoneInfo;
import com.belrazo.mepwl.AppTesting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The meet rules the screens rest on: recurrence rules, time zone and date texts, invitees from contacts. */
@RunWith(RobolectricTestRunner.class)
public class MeetRulesTest {

    @Test
    public void recurrenceRulesZonesAndDates() {
        AppSession.Provider rules = new AppSession().getProvider();
        // Repeat type 3 is weekly, and with no end the rule is just its frequency.
        RepeatEntity weekly = new RepeatEntity(3, RepeatEntity.END_NEVER);
        assertEquals("FREQ=WEEKLY", rules.toRecurrenceRule(weekly));
        Date end = new Date(1924991999000L); // 2030-12-31 23:59:59 UTC
        // An end date adds UNTIL in UTC. Parsing that rule gives back type 3 and the same end
        // date.
        weekly.setEndDate(end);
        String rule = rules.toRecurrenceRule(weekly);
        assertEquals("FREQ=WEEKLY;UNTIL=20301231T235959Z", rule);
        assertEquals(3, rules.toRepeatEntity(rule).getRepeatType());
        assertEquals(end, rules.createRecurrenceInfo(rule).getEndDate());
        // Weekly on the five weekdays parses as type 2, not 3.
        assertEquals(2, rules.toRepeatEntity("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR").getRepeatType());
        // Type 0 has no rule, and a null rule parses back to type 0.
        assertNull(rules.toRecurrenceRule(new RepeatEntity(0, RepeatEntity.END_NEVER)));
        assertEquals(0, rules.toRepeatEntity(null).getRepeatType());
        assertNull(rules.toRepeatEntity("FREQ=WEEKLY").getEndDate());

        // The zone's name carries its GMT offset ahead of its ID.
        assertEquals("(GMT+05:30) Asia/Kolkata", new TimeZoneInfo("Asia/Kolkata").getDisplayName());
        assertTrue(DateFormatter.formatTimestamp(end.getTime()).contains("2030"));
    }

    @Test
    public void inviteesAreUserIdsElseUniqueIds() throws Exception {
        MeetTesting meets = new MeetTesting();
        meets.start();
        AppTesting.logIn("ann@acme.example", "Secret#123");
        meets.server.putItem(meets.teamId, "X1", new JSONObject().put("unique_id", "ext-7"));
        // Waits until the app's member X1 carries its unique ID before converting.
        AppTesting.idleUntil(() -> member(meets.teamId, "X1").getUniqueId() != null);

        // Bob's account ID lands in the user IDs, while X1's unique ID ext-7 lands in the unique
        // IDs. A null list gives null.
        InviteesVO invitees = ContactInviteesConverter.toInvitees(Arrays.asList(
                new ContactInfo(member(meets.teamId, meets.bob.id)), new ContactInfo(member(meets.teamId, "X1"))));
        assertEquals(Collections.singletonList(meets.bob.id), invitees.getUserIds());
        assertEquals(Collections.singletonList("ext-7"), invitees.getUniqueIds());
        assertNull(ContactInviteesConverter.toInvitees(null));
        meets.server.stop();
    }

    private static Actor member(String binderId, String userId) {
        Actor actor = new Actor();
        actor.setBinderId(binderId);
        actor.setId(userId);
        return actor;
    }
}
