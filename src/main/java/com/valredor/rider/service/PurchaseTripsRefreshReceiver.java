/*
 * Waits for a local broadcast after a purchase, then hands the stored reservation to the payment
 * request's response and unregisters itself, so each registration answers only once. The service
 * is both the response's context and the owner of the broadcast registration.
 */
package com.valredor.rider.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Reservation;

/**
 * Once My Trips is refreshed after a purchase, answers the payment request with the paid
 * reservation and stops listening.
 */
public class PurchaseTripsRefreshReceiver extends BroadcastReceiver {
    private final PayReservationService service;
    private final ValredorIntent response;
    private final Reservation reservation;

    public PurchaseTripsRefreshReceiver(PayReservationService service, ValredorIntent response, Reservation reservation) {
        this.service = service;
        this.response = response;
        this.reservation = reservation;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        response.respond(service, reservation);
        // The receiver must have been registered through this same service's manager.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(this);
    }
}
