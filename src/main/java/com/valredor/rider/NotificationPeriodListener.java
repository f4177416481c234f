package com.valredor.rider;

import android.view.View;
import android.widget.AdapterView;

/**
 * Delay alert period of the itinerary: the chosen option's value, or none for the hint.
 */
public class NotificationPeriodListener implements AdapterView.OnItemSelectedListener {
    private final ItineraryActivity activity;

    public NotificationPeriodListener(ItineraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String period = activity.getFormView().getSelectedValue(R.id.notification_period);
        // Showing the choices selects them again; an unchanged choice is not shown once more.
        if (String.valueOf(period).equals(String.valueOf(Valredor.getItinerary().getNotificationPreferences().getPeriod()))) {
            return;
        }
        Valredor.getItinerary().getNotificationPreferences().setPeriod(period);
        activity.updateNotificationViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
