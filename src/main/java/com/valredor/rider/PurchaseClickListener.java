package com.valredor.rider;

import android.view.View;

/**
 * Purchase button of the itinerary: on to payment, which prices the itinerary and holds the
 * reservation.
 */
public class PurchaseClickListener implements View.OnClickListener {
    private final ItineraryActivity activity;

    public PurchaseClickListener(ItineraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new ValredorIntent("com.valredor.rider.ShowPayment"));
    }
}
