/*
 * Creates a reservation from the app-wide current itinerary, ignoring the intent and settings. It
 * posts to CreateReservation and answers the caller with a LowFareResponse parsed from the reply.
 * Failures use the ReservationFailed action, and tracking files the request under the purchase
 * category.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.LowFareResponse;

public class ReservationService extends HttpPostService {

  public ReservationService() {
    super(ReservationService.class.getSimpleName());
  }

  @Override
  public final JsonPayload buildParams(final Intent intent, final Bundle settings) {
    return Valredor.getItinerary().toJsonPayload(true);
  }

  @Override
  public final String getEndpointName(final Intent intent) {
    return "CreateReservation";
  }

  @Override
  public final void onResult(final ValredorIntent response, final JsonPayload json) {
    response.respond(this, new LowFareResponse(json));
  }

  @Override
  public final ValredorIntent getFailureIntent() {
    return new ValredorIntent("com.valredor.rider.ReservationFailed");
  }

  @Override
  protected final String getTrackingAction() {
    return getString(R.string.ga_action_create_reservation);
  }

  @Override
  protected final String getTrackingCategory(Intent i) {
    return getString(R.string.ga_category_purchase);
  }
}
