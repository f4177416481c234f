package com.valredor.rider.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * Sets the time of day to midnight, in place.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * True when the moment is later than now.
     */
    public static boolean isInFuture(Calendar calendar) {
        return calendar.getTimeInMillis() > System.currentTimeMillis();
    }

    /**
     * True when both dates fall on the same local calendar day.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A calendar at the given moment (time of day kept).
     */
    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
