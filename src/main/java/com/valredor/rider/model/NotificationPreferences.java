package com.valredor.rider.model;

import android.content.Context;

import java.io.Serializable;

/**
 * Delay alerts of the itinerary: how they are sent and how long before departure.
 */
public class NotificationPreferences implements Serializable {
    /** "E" by e-mail, "T" by text message, null for no alerts */
    public String type;
    /** time before departure the alert is sent, as chosen in the period spinner */
    public String period;

    public boolean isEmailAlert() {
        return "E".equals(type);
    }

    public boolean isTextAlert() {
        return "T".equals(type);
    }

    public boolean hasPeriod() {
        return period != null && period.length() > 0;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * e.g. "Delay alerts by text message to 5555550123, 60"; null without alerts.
     */
    public String describe(Context context, String email, String phone) {
        String to = isTextAlert() ? "text message to " + phone : isEmailAlert() ? "e-mail to " + email : null;
        return to == null ? null : "Delay alerts by " + to + (hasPeriod() ? ", " + period : "");
    }

    /**
     * {"type", "period"}.
     */
    public JsonPayload toJson() {
        return new JsonPayload().putString("type", type).putString("period", period);
    }
}
