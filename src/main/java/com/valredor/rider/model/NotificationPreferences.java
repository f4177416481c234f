package com.valredor.rider.model;

import android.content.Context;

import java.io.Serializable;

/**
 * Delay alerts of the itinerary: by e-mail or by text message, and how long before departure.
 */
public class NotificationPreferences implements Serializable {
    private boolean emailAlert;
    private boolean textAlert;
    /** time before departure the alert is sent, as chosen in the period spinner */
    private String period;

    public boolean isEmailAlert() {
        return emailAlert;
    }

    /**
     * Alerts by e-mail, which replaces alerts by text.
     */
    public void setEmailAlert(boolean emailAlert) {
        this.emailAlert = emailAlert;
        textAlert &= !emailAlert;
    }

    public boolean isTextAlert() {
        return textAlert;
    }

    /**
     * Alerts by text message, which replaces alerts by e-mail.
     */
    public void setTextAlert(boolean textAlert) {
        this.textAlert = textAlert;
        emailAlert &= !textAlert;
    }

    public boolean hasPeriod() {
        return period != null && period.length() > 0;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * e.g. "Delay alerts by text message to 5555550123, 60"; null without alerts.
     */
    public String describe(Context context, String email, String phone) {
        String to = textAlert ? "text message to " + phone : emailAlert ? "e-mail to " + email : null;
        return to == null ? null : "Delay alerts by " + to + (hasPeriod() ? ", " + period : "");
    }

    /**
     * {"emailAlert", "textAlert", "period"}.
     */
    public JsonPayload toJson() {
        return new JsonPayload().put("emailAlert", emailAlert).put("textAlert", textAlert).putString("period", period);
    }
}
