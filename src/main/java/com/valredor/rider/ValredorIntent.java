/*
 * Tags request and response intents with a shared "_id" extra so responses can be paired with
 * their requests. A new request is stamped with the current time in milliseconds. respond stores
 * the result through Valredor, then sends a local broadcast whose action is the request action
 * plus "Response", carrying the same id and the request's extras.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Intent used for handling request and response messages.
 */
public class ValredorIntent extends Intent {
	/**
	 * Confirms a cancellation (CancelTripService); answered by CancelTripResponse/CancelTripFailed.
	 */
	public static final String CANCEL_TRIP = "com.valredor.rider.CancelTrip";

	/**
	 * Mirrors the "_id" extra; it is 0 when built from an intent that lacks one.
	 */
	private long requestId;
	
	public ValredorIntent(String action) {
		super(action);
		requestId = System.currentTimeMillis();
		putExtra("_id", requestId);
	}
	
	public ValredorIntent(Intent intent) {
		super(intent);
		requestId = getLongExtra("_id", 0);
	}
	
	public ValredorIntent(String action, Intent requestIntent) {
		super(action);
		copyRequestId(requestIntent);
	}
	
	public final void respond(Context context, Object item) {
		Valredor.storeResponse(this, item);
		
		// E.g. CANCEL_TRIP produces the action "com.valredor.rider.CancelTripResponse".
		ValredorIntent response = new ValredorIntent(getAction() + "Response");
		response.putExtra("_id", requestId);
		// The putExtras override drops the copied "_id", so the id set on the line above is kept.
		response.putExtras(getExtras());
		LocalBroadcastManager.getInstance(context).sendBroadcast(response);
		Valredor.logger.debug("Triggering response intent " + response.getAction() + " for " + requestId + " with data: " + item);
		Valredor.logger.debug("  " + response.toString());
	}
	
	@Override
	public Intent putExtras(Bundle extras) {
		// Keep the request ID from being replaced
		extras.remove("_id");
		return super.putExtras(extras);
	}
	
	public final void copyRequestId(Intent requestIntent) {
		requestId = getRequestId(requestIntent);
		putExtra("_id", requestId);
	}
	
	public static boolean matchesRequest(Intent request, Intent response) {
		if (request != null && response != null) {
			// The different defaults mean two intents without ids never match: the request reads 0
			// and the response -1.
			return request.getLongExtra("_id", 0) == response.getLongExtra("_id", -1);
		}
		
		return false;
	}
       
    // Some utility methods for monitoring request IDs
    public static Long getRequestId(Intent intent) {
    	return intent.getLongExtra("_id", 0);
    }
       
    public static void ensureRequestId(Intent requestIntent) {
    	// Stamps a time-based id only when none is set; a zero id counts as missing.
    	if (getRequestId(requestIntent) == 0) {
    		requestIntent.putExtra("_id", System.currentTimeMillis());
    	}
    }
}
