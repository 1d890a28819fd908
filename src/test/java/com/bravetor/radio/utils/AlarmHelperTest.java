/*
 * Checks AlarmHelper.getAlarmCalendar for each repeat kind. Alarms are built by the AlarmTestCase
 * helpers from two calendars, one ahead of now and one just passed. Each expected result is
 * derived from those two calendars with shift, so the test holds on any weekday.
 */
package com.bravetor.radio.utils;

import static org.junit.Assert.assertEquals;

import com.bravetor.radio.AlarmTestCase;

import org.junit.Test;

import java.util.Calendar;

public class AlarmHelperTest extends AlarmTestCase {

    @Test
    public void alarmCalendarIsTheNextRingOnAListedDay() throws Exception {
        Calendar ahead = later(1), passed = later(-1);
        Calendar tomorrow = shift(passed, 1);
        int aheadDay = day(ahead), passedDay = day(passed);

        assertEquals(ahead, AlarmHelper.getAlarmCalendar(alarm(ahead, "ONCE")));
        assertEquals(tomorrow, AlarmHelper.getAlarmCalendar(alarm(passed, "ONCE")));
        assertEquals(tomorrow, AlarmHelper.getAlarmCalendar(alarm(passed, "EVERY_DAY", 0, 1, 2, 3, 4, 5, 6)));
        // For a weekday alarm, Saturday (5) moves two days to Monday and Sunday (6) moves one day;
        // any other day keeps its own date.
        assertEquals(shift(ahead, aheadDay == 5 ? 2 : aheadDay == 6 ? 1 : 0),
                AlarmHelper.getAlarmCalendar(alarm(ahead, "MON_TO_FRI", 0, 1, 2, 3, 4)));
        // The listed day is three past today, e.g. Saturday 5 gives (5+3)%7 = 1, Tuesday, three
        // days on.
        assertEquals(shift(ahead, 3), AlarmHelper.getAlarmCalendar(alarm(ahead, "CUSTOM", (aheadDay + 3) % 7)));
        // A passed time on its only listed day waits a full week.
        assertEquals(shift(passed, 7), AlarmHelper.getAlarmCalendar(alarm(passed, "CUSTOM", passedDay)));
    }

    private static Calendar shift(Calendar at, int days) {
        // Cloning keeps ahead and passed unchanged for the later assertions.
        Calendar shifted = (Calendar) at.clone();
        shifted.add(Calendar.DAY_OF_MONTH, days);
        return shifted;
    }

    /** Monday 0 ... Sunday 6. */
    private static int day(Calendar at) {
        // The weekday is taken in the calendar's own zone so it matches the calendar's fields;
        // getValue runs 1 to 7, hence the minus one.
        return at.toInstant().atZone(at.getTimeZone().toZoneId()).getDayOfWeek().getValue() - 1;
    }
}
