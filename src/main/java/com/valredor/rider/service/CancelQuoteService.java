/*
 * Requests a cancellation quote for a reservation and passes it on as a CancelTripRequest built
 * from the reservation's PNR, its tracker and the server's JSON. With no buildParams override, the
 * body is HttpPostService's default: the request's String and String[] extras minus requestTime
 * and _id, plus appType and versionNumber.
 */
package com.valredor.rider.service;

import android.content.Intent;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.CancelTripRequest;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Reservation;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class CancelQuoteService extends HttpPostService {

	public CancelQuoteService() {
		super(CancelQuoteService.class.getSimpleName());
	}

	@Override
	public final String getEndpointName(Intent request) {
		return "CancelQuoteReservation";
	}

	@Override
	public final void onResult(ValredorIntent response, JsonPayload jsonResponse) {
		// The response stored with the request must be a Reservation. A wrong type throws here and
		// ends in the base class's Throwable handler, which broadcasts getFailureIntent().
		Reservation reservation = (Reservation)Valredor.getResponse(response);
		
		EasyTracker.getInstance(this).send(MapBuilder.createEvent("Cancel", "cancelReservationQuote", null, null).build());

		response.respond(this, new CancelTripRequest(reservation.pnrNumber, reservation.getTracker(), jsonResponse));
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.LookupCancelQuoteFailed");
	}

	@Override
	protected final String getTrackingAction() {
		return getString(R.string.ga_action_cancel_reservation_quote);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return getString(R.string.ga_category_cancel);
	}

}
