package com.valredor.rider.service;

import android.content.Intent;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.util.AnalyticsHelper;

/**
 * HTTP service for changing an existing reservation.
 */
public class ChangeReservationService extends PayReservationService {

    public ChangeReservationService() {
        super(ChangeReservationService.class.getSimpleName());
    }

    @Override
    public final String getEndpointName(Intent request) {
        return "ChangeReservationV3";
    }

    @Override
    public final boolean shouldSkipPostPurchase() {
        return true;
    }

    @Override
    public final void onResult(ValredorIntent response, JsonPayload payload) {
        // The stored response must be an Itinerary. The Modify event is sent before the base class
        // handles the result, so it is recorded even if that handling fails.
        Itinerary booking = (Itinerary)Valredor.getResponse(response);
        booking.getTracker().track(this, AnalyticsHelper.toTrackingId(booking.getPnrNumber()), "Modify");

        super.onResult(response, payload);
    }

    @Override
    public final ValredorIntent getFailureIntent() {
        return new ValredorIntent("com.valredor.rider.ChangeReservationFailed");
    }

}
