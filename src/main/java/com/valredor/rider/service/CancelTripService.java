/*
 * Confirms a cancellation by posting a JSON body taken verbatim from the request's "json" extra.
 * It then records a Cancel event on the trip's own tracker and answers with a CancelResponse.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.CancelResponse;
import com.valredor.rider.model.CancelTripRequest;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.util.AnalyticsHelper;

public class CancelTripService extends HttpPostService {

	public CancelTripService() {
		super(CancelTripService.class.getSimpleName());
	}

	@Override
	public final JsonPayload buildParams(Intent request, Bundle payload) {
		// Replaces the default body entirely; sendRequest still adds appType and versionNumber
		// afterwards.
		return new JsonPayload(payload.getString("json"));
	}

    @Override
    public final String getEndpointName(Intent request) {
        return "CancelCancelReservation";
    }
    
	@Override
	public final void onResult(ValredorIntent response, JsonPayload jsonResponse) {
		// The request must have a stored CancelTripRequest, the type CancelQuoteService responds
		// with. Its pnr becomes the analytics category.
		CancelTripRequest request = (CancelTripRequest)Valredor.getResponse(response);
		String category = AnalyticsHelper.toTrackingId(request.pnr);
		request.tracker.track(this, category, "Cancel");

		response.respond(this, new CancelResponse(jsonResponse));
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.CancelTripFailed");
	}

	@Override
	protected final String getTrackingAction() {
		return getString(R.string.ga_action_cancel_reservation);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return getString(R.string.ga_category_cancel);
	}

}
