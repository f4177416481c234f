package com.valredor.rider.service;

import android.os.Build;

/**
 * Finds the way to write into the phone's calendars.
 */
public final class CalendarLookup {
    private CalendarLookup() {
    }

    /**
     * The writer for the calendar provider, or null where the phone has no public one (before
     * Android 4.0).
     */
    public static CalendarWriter getWriter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new CalendarWriter() : null;
    }
}
