package com.valredor.rider;

import com.valredor.rider.model.Reservation;

/**
 * "Yes" to abandoning a trip change: the change is dropped and the unchanged trip is shown again,
 * above the home screen.
 */
public class CancelModifyListener implements YesNoAction {
    private final ModifyItineraryActivity activity;

    public CancelModifyListener(ModifyItineraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYes() {
        Reservation reservation = Valredor.getItinerary().getReservation();
        Valredor.clearItinerary();
        activity.goHome(false);

        // Handed over with the intent, so trip details needs no new lookup.
        ValredorIntent details = new ValredorIntent("com.valredor.rider.ShowTripDetails");
        Valredor.storeResponse(details, reservation);
        activity.startActivity(details);
    }
}
