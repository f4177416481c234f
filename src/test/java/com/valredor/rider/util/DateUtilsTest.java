/*
 * Checks the calendar helpers of DateUtils and the text that DateFormatter produces, using fixed
 * times in one fixture month in the default time zone.
 */
package com.valredor.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {
    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2014, Calendar.MAY, day, hour, minute).getTime();
    }

    @Test
    public void clearTimeKeepsTheDayAtMidnight() {
        // The last millisecond of a day still clears to that same day's midnight.
        Calendar c = DateUtils.toCalendar(at(1, 23, 59).getTime() + 999);
        DateUtils.clearTime(c);
        assertEquals(at(1, 0, 0), c.getTime());
    }

    @Test
    public void toCalendarKeepsTheTime() {
        assertEquals(at(1, 6, 5), DateUtils.toCalendar(at(1, 6, 5).getTime()).getTime());
    }

    @Test
    public void sameDayComparesCalendarDays() {
        assertTrue(DateUtils.isSameDay(at(1, 0, 0), at(1, 23, 59)));
        assertFalse(DateUtils.isSameDay(at(1, 23, 59), at(2, 0, 0)));
    }

    @Test
    public void inFutureComparesWithNow() {
        // The checks use one minute on either side of now, so the clock moving during the test
        // can't flip the result.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 1);
        assertTrue(DateUtils.isInFuture(c));
        c.add(Calendar.MINUTE, -2);
        assertFalse(DateUtils.isInFuture(c));
    }

    @Test
    public void formatterTexts() {
        Locale saved = Locale.getDefault();
        // The formats depend on the default locale, so US is set, and the old default is restored
        // in finally even when an assertion fails.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("6:05 AM", DateFormatter.formatTime(at(1, 6, 5)));
            assertEquals("Thu, May 1, 2014", DateFormatter.formatDate(at(1, 6, 5)));
            assertEquals("Thursday", DateFormatter.formatDayOfWeek(at(1, 6, 5)));
            // A null date formats to an empty string. clean trims the ends and treats null as
            // empty.
            assertEquals("", DateFormatter.formatTime(null));
            assertEquals("a b", DateFormatter.clean("  a b "));
            assertEquals("", DateFormatter.clean(null));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
