package com.valredor.rider.service;

/**
 * A calendar of the phone's calendar provider.
 */
public class CalendarInfo {
    /** the calendar's row id */
    public final String id;
    /** its display name, null when it has none */
    public final String name;

    public CalendarInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
