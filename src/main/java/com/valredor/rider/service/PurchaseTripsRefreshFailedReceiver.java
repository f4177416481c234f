package com.valredor.rider.service;

import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Reservation;

/**
 * When the My Trips refresh after a purchase fails (or the network is down), still answers the
 * payment request with the paid reservation, since the payment went through, and stops listening.
 */
public class PurchaseTripsRefreshFailedReceiver extends PurchaseTripsRefreshReceiver {
    public PurchaseTripsRefreshFailedReceiver(PayReservationService service, Reservation reservation, ValredorIntent response) {
        super(service, response, reservation);
    }
}
