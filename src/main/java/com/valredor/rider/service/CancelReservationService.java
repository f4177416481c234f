/*
 * Sends a cancellation for the next request queued on the application object, removing it on
 * success and re-queuing it on a server error. The reservation field links the steps:
 * onHandleIntent fills it before the base class calls buildParams and then onResult or
 * onServerError, all on one worker thread.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.CancelRequest;
import com.valredor.rider.R;
import com.valredor.rider.model.ErrorResponse;
import com.valredor.rider.model.JsonPayload;

public class CancelReservationService extends HttpPostService {

	/**
	 * Set anew for each intent. When nothing is queued it stays null and the base class is never
	 * invoked.
	 */
	private CancelRequest reservation = null;
	
	public CancelReservationService() {
		super(CancelReservationService.class.getSimpleName());
	}

    /**
     * Only invoke the service if there is an outstanding reservation to wipe.
     * Otherwise, this service is a NO-OP.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	reservation = ((Valredor)getApplication()).nextCancelRequest();
    	if (reservation != null) {
    		super.onHandleIntent(intent);
    	}
    }

	@Override
	public final JsonPayload buildParams(Intent request, Bundle payload) {
		JsonPayload params = new JsonPayload();

		// The body comes only from the queued CancelRequest; the intent's extras are ignored.
		params.put("pnrNumber", reservation.reservationId);
		params.put("email", reservation.userName);
		params.put("phones", reservation.phones.toArray(new String[0]));
		params.put("verificationReqd", false);
		params.put("cancellationCharge", 0L);
					
		return params;
	}

    @Override
    public final String getEndpointName(Intent request) {
        return "CancelReservation";
    }
    
	@Override
	public final void onResult(ValredorIntent request, JsonPayload jsonResponse) {
		((Valredor)getApplication()).removeCancelRequest(reservation.reservationId);
		
		request.respond(this, jsonResponse);
	}

	/**
	 * Replaces the default failure broadcast: no failure intent is sent, and the request goes back
	 * on the queue. Network errors still take the default onNetworkError path and are not
	 * re-queued.
	 */
	@Override
	protected final void onServerError(ValredorIntent response, ErrorResponse error) {
		// Server failed, try again later.
		((Valredor)getApplication()).queueCancel(reservation);
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.CancelReservationFailed");
	}

	@Override
	protected final String getTrackingAction() {
		return getString(R.string.ga_action_abandoned_reservation);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return getString(R.string.ga_category_cancel);
	}

}
