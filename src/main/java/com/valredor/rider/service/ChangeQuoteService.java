/*
 * Quotes a change to the current itinerary. The request body is the itinerary's own JSON, and the
 * quote is applied back onto that shared itinerary before it is sent to the caller.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.LowFareResponse;

/**
 * HTTP service for fetching a quote for changing a reservation.
 */
public class ChangeQuoteService extends HttpPostService {

    public ChangeQuoteService() {
        super(ChangeQuoteService.class.getSimpleName());
    }

	@Override
	public final JsonPayload buildParams(Intent request, Bundle payload) {
		// Request extras are ignored. Valredor.getItinerary() must be non-null; otherwise the base
		// class handles the exception as a generic failure.
		return Valredor.getItinerary().toJsonPayload(false);
	}

	@Override
	public final void onResult(ValredorIntent intent, JsonPayload jsonPayload) {
		LowFareResponse response = new LowFareResponse(jsonPayload);

		Itinerary itinerary = Valredor.getItinerary();
		// Done before respond, so receivers of the response read an itinerary that already has the
		// quote applied.
		itinerary.applyLowFare(response, false, true);

		intent.respond(this, response);
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.LookupChangeQuoteFailed");
	}

    @Override
    public final String getEndpointName(Intent request) {
        return "ChangeReservationQuoteV3";
    }

	@Override
	protected final String getTrackingAction() {
		return getString(R.string.ga_action_low_fare);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return getString(R.string.ga_category_modify);
	}

}
