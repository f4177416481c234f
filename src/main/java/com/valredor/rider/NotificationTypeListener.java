package com.valredor.rider;

import android.view.View;
import android.widget.AdapterView;

import com.valredor.rider.model.NotificationPreferences;

/**
 * Delay alert type of the itinerary: position 1 is an e-mail alert, 2 a text alert and the hint
 * (0) none.
 */
public class NotificationTypeListener implements AdapterView.OnItemSelectedListener {
    private final ItineraryActivity activity;

    public NotificationTypeListener(ItineraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        NotificationPreferences prefs = Valredor.getItinerary().getNotificationPreferences();
        // Showing the choices selects them again; an unchanged choice is not shown once more.
        if (prefs.isEmailAlert() == (position == 1) && prefs.isTextAlert() == (position == 2)) {
            return;
        }
        prefs.setEmailAlert(position == 1);
        prefs.setTextAlert(position == 2);
        activity.updateNotificationViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
