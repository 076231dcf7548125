package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.RecurrenceInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's session services the meet screens use: its provider turns a repeat choice into the iCalendar RRULE the
 * server stores ("FREQ=WEEKLY;UNTIL=20301231T235959Z") and back.
 */
public class AppSession {
    /** The rule of each repeat type (RepeatEntity), from 1 on. */
    private static final List<String> RULES = Arrays.asList("FREQ=DAILY", "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR",
            "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY");
    private final Provider provider = new Provider();

    public Provider getProvider() {
        return provider;
    }

    public static class Provider {

        private static SimpleDateFormat utc() {
            // A new format on each call because SimpleDateFormat keeps state while it formats or
            // parses. Locale.ROOT keeps the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        /** null for no repetition. */
        public String toRecurrenceRule(RepeatEntity repeat) {
            // Repeat types outside 1 to 5 give no rule.
            if (repeat == null || repeat.getRepeatType() <= 0 || repeat.getRepeatType() > RULES.size()) {
                return null;
            }
            String rule = RULES.get(repeat.getRepeatType() - 1);
            // For example, type 3 with an end date gives "FREQ=WEEKLY;UNTIL=" plus that time in
            // UTC, and without an end date it gives plain "FREQ=WEEKLY".
            return repeat.getEndDate() == null ? rule : rule + ";UNTIL=" + utc().format(repeat.getEndDate());
        }

        /** A rule this app did not write counts as no repetition. */
        public RepeatEntity toRepeatEntity(String rule) {
            // A null rule gives this default unchanged.
            return parse(rule, new RepeatEntity(0, RepeatEntity.END_NEVER));
        }

        public RecurrenceInfo createRecurrenceInfo(String rule) {
            return parse(rule, new RecurrenceInfo());
        }

        private static <T extends RepeatEntity> T parse(String rule, T repeat) {
            if (rule == null) {
                return repeat;
            }
            int until = rule.indexOf(";UNTIL=");
            // An unknown rule gives -1 from indexOf, so type 0, no repetition. For example,
            // "FREQ=MONTHLY;BYMONTHDAY=3" gives 0.
            repeat.setRepeatType(RULES.indexOf(until < 0 ? rule : rule.substring(0, until)) + 1);
            if (until >= 0) {
                try {
                    // 7 is the length of ";UNTIL=". An unreadable date clears the end date but
                    // keeps the type.
                    repeat.setEndDate(utc().parse(rule.substring(until + 7)));
                } catch (ParseException e) {
                    repeat.setEndDate(null);
                }
            }
            return repeat;
        }
    }
}
