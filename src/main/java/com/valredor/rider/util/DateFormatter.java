package com.valredor.rider.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text for dates and form values. A null date gives "".
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * Form text without surrounding blanks; null gives "".
     */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The date, e.g. "Thu, May 1, 2014", or "Thursday, May 1, 2014" in long form.
     */
    public static String format(Date date, boolean longForm) {
        return format(longForm ? "EEEE, MMMM d, yyyy" : "EEE, MMM d, yyyy", date);
    }

    public static String formatDate(Date date) {
        return format(date, false);
    }

    /**
     * Date and time, e.g. "Thu, May 1, 6:05 AM", or "Thursday, May 1, 6:05 AM" in long form.
     */
    public static String formatDateTime(Date date, boolean longForm) {
        return format(longForm ? "EEEE, MMMM d, h:mm a" : "EEE, MMM d, h:mm a", date);
    }

    /**
     * Short day name, e.g. "Thu".
     */
    public static String formatDay(Date date) {
        return format("EEE", date);
    }

    /**
     * Day name, e.g. "Thursday".
     */
    public static String formatDayOfWeek(Date date) {
        return format("EEEE", date);
    }

    /**
     * Time of day, e.g. "6:05 AM".
     */
    public static String formatTime(Date date) {
        return format("h:mm a", date);
    }

    private static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
