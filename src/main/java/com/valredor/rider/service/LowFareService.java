/*
 * Fetches the lowest fares for the current itinerary and answers with a LowFareResponse, leaving
 * the itinerary itself unchanged.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.LowFareResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class LowFareService extends HttpPostService {

	public LowFareService() {
		super(LowFareService.class.getSimpleName());
	}

	@Override
	public final JsonPayload buildParams(Intent request, Bundle payload) {
		// The body is the itinerary's JSON, and the request extras are ignored. A null itinerary
		// fails inside the base class's try block and broadcasts LowFareFailed.
		return Valredor.getItinerary().toJsonPayload(false);
	}

    @Override
    public final String getEndpointName(Intent request) {
        return "LowFare";
    }

	@Override
	public final void onResult(ValredorIntent response, JsonPayload jsonResponse) {
		EasyTracker tracker = EasyTracker.getInstance(this);
		// Sent in addition to the base class's category/action event, since isTrackingSkipped is
		// not overridden here.
		tracker.send(MapBuilder.createEvent("Purchase", "lowFare", null, null).build());

		response.respond(this, new LowFareResponse(jsonResponse));
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.LowFareFailed");
	}

	@Override
	protected final String getTrackingAction() {
		// Also names the timing event that the base class sends after a successful request.
		return getString(R.string.ga_action_low_fare);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return getString(R.string.ga_category_purchase);
	}

}
