/*
 * Lists the calendars the user may write to, and inserts an event with an alert reminder through
 * the calendar provider. getCalendars supplies the ids that addEvent takes as calendarId. addEvent
 * inserts the event first because the reminder row needs the new event's id.
 */
package com.valredor.rider.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads the phone's calendars and adds events with a reminder through the calendar provider.
 */
public class CalendarWriter {
    /**
     * The calendars events can be added to (contributor access or more).
     */
    public List<CalendarInfo> getCalendars(ContentResolver resolver) {
        List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
        // The access level is compared as a number against the contributor constant, so higher
        // levels such as owner also pass. The projection order makes column 0 the id and column 1
        // the name.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                calendars.add(new CalendarInfo(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return calendars;
    }

    /**
     * Adds an event from start to end in the calendar, with an alert reminderMinutes before it.
     *
     * @return false when the provider refused the event or its reminder
     */
    public boolean addEvent(ContentResolver resolver, String calendarId, Date start, Date end, String title,
            String description, String location, int reminderMinutes) {
        ContentValues event = new ContentValues();
        // The id arrives as a string from CalendarInfo; a non-numeric id throws
        // NumberFormatException.
        event.put(CalendarContract.Events.CALENDAR_ID, Long.parseLong(calendarId));
        event.put(CalendarContract.Events.DTSTART, start.getTime());
        event.put(CalendarContract.Events.DTEND, end.getTime());
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Marks the event as having a reminder, which is inserted below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return false;
        }

        ContentValues reminder = new ContentValues();
        // The new event's id is read from the end of the returned URI.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If this insert fails, the event stays in the calendar without its reminder, and false is
        // returned.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }
}
