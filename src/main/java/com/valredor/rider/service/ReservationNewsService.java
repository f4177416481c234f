/*
 * Takes the Reservation stored for the incoming intent, refreshes each journey's status and news,
 * and answers through a ValredorIntent built from the incoming one. If no reservation was stored,
 * it responds with null.
 */
package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;

public class ReservationNewsService
        extends IntentService {

  public ReservationNewsService(final String name) {
    super(name);
  }

  public ReservationNewsService() {
    super(ReservationNewsService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    final Reservation reservation = (Reservation) Valredor.getResponse(intent);

    if (reservation != null) {
      for (Journey j : reservation.journeys) {
        j.refreshStatus(this);
        j.refreshNews(this);
      }
    }
    new ValredorIntent(intent).respond(this, reservation);
  }
}
