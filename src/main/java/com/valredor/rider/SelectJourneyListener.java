package com.valredor.rider;

import android.view.View;

import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.Journey;

/**
 * Select button of the trip options. An alternate journey, one that differs from the train asked
 * for, must be confirmed first; any other journey goes on with the booking at once.
 */
public class SelectJourneyListener implements View.OnClickListener {
    private final TripOptionsActivity activity;

    public SelectJourneyListener(TripOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Itinerary itinerary = Valredor.getItinerary();
        Journey journey = activity.getIntent().getBooleanExtra("LegReturn", false)
                ? itinerary.getReturnJourney() : itinerary.getDepartureJourney();
        if (journey.alternate) {
            TripOptionsActivity.selectJourney(activity);
        } else {
            TripOptionsActivity.continueBooking(activity);
        }
    }
}
