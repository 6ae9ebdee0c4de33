/*
 * Tests the parsing and open checks of opening hours. Time strings become minutes since midnight,
 * and Calendar weekday constants become two-letter day codes. A single OpeningHour answers for one
 * day code and minute. An OpeningHours string of semicolon-separated entries is checked against
 * the current clock. The end of today's latest period is returned as "HH:mm", or as an empty
 * string when no entry covers today.
 */
package ch.sbb.oevnavi.openinghours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The opening-hours strings of the data ("MO,TU:0800-1800;SA:0900-1200") and the open check. */
public class OpeningHoursTest {

    @Test
    public void timesAreMinutesOfTheDayAndDaysTheCalendarsWeekdays() {
        // Hours times 60 plus minutes, so "0830" gives 8 × 60 + 30 = 510 and "2359" gives 1439,
        // the last minute of a day.
        assertEquals(8 * 60 + 30, OpeningHours.getHourID("0830"));
        assertEquals(23 * 60 + 59, OpeningHours.getHourID("2359"));
        assertEquals("SU", OpeningHours.getDayID(java.util.Calendar.SUNDAY));
        assertEquals("SA", OpeningHours.getDayID(java.util.Calendar.SATURDAY));
    }

    @Test
    public void anEntryIsOpenOnItsDaysBetweenItsTimesBothIncluded() {
        // The bounds are 480 and 1080 minutes. The entry applies only on the listed day codes.
        OpeningHour weekdays = new OpeningHour(new String[] {"MO", "TU"}, OpeningHours.getHourID("0800"), OpeningHours.getHourID("1800"));

        assertTrue(weekdays.isOpened("TU", 8 * 60));
        // Minute 1080 equals the closing bound and still counts as open, while 1081 does not, so
        // both ends of the range are inclusive.
        assertTrue(weekdays.isOpened("TU", 18 * 60));
        assertFalse(weekdays.isOpened("TU", 18 * 60 + 1));
        assertFalse(weekdays.isOpened("TU", 7 * 60 + 59));
        // WE is not among the entry's days, so noon is closed even though it lies inside the
        // hours.
        assertFalse(weekdays.isOpened("WE", 12 * 60));
    }

    @Test
    public void aRangeOverMidnightIsOpenLateAndEarlyOnItsDay() {
        // The end, 120, is less than the start, 1320, so the range runs past midnight.
        OpeningHour night = new OpeningHour(new String[] {"FR"}, OpeningHours.getHourID("2200"), OpeningHours.getHourID("0200"));

        assertTrue(night.isOpened("FR", 23 * 60 + 30));
        // 01:00 counts as open on FR itself. The early part of the wrapped range is tested against
        // the same day code.
        assertTrue(night.isOpened("FR", 60));
        assertFalse(night.isOpened("FR", 12 * 60));
        // The early part is not carried over to the following day, SA.
        assertFalse(night.isOpened("SA", 60));
    }

    @Test
    public void nowIsCheckedAgainstEveryEntryAndNoEntriesMeanOpen() {
        // Together the three entries cover every day around the clock, so the assertion holds
        // whatever day and time the test runs.
        OpeningHours always = new OpeningHours("MO,TU,WE,TH:0000-1200;FR,SA,SU:0000-2359;MO,TU,WE,TH:1200-2359");
        // XX matches no weekday code, so this entry never applies.
        OpeningHours never = new OpeningHours("XX:0000-2359");

        assertTrue(always.isOpened());
        assertFalse(never.isOpened());
        // An empty string yields no entries, and no entries count as open.
        assertTrue(new OpeningHours("").isOpened());
        // No period applies today, so there is no end to show and the result is empty.
        assertEquals("", never.getTodayLastOpeningHour());
        assertEquals("23:59", new OpeningHours("MO,TU,WE,TH,FR,SA,SU:0500-2359").getTodayLastOpeningHour());
    }

    @Test
    public void openUntilIsTheEndOfTodaysLastPeriod() {
        String daily = "MO,TU,WE,TH,FR,SA,SU:";
        // Both periods apply every day. The later one ends at 10:46, and that end is returned even
        // at 00:03, when only the first period is open.
        assertEquals("10:46", new OpeningHours(daily + "0000-0005;" + daily + "1026-1046").getTodayLastOpeningHour());
    }
}
