package com.valredor.rider.model;

import java.io.Serializable;

/**
 * A cancellation quoted and ready to confirm (CancelQuoteReservation answer {"booking"
 * {Booking}}), with the reservation it cancels. It travels as an intent extra.
 */
public class CancelTripRequest implements Serializable {
    public String pnr;
    /** reports the cancellation to analytics */
    public Reservation tracker;
    public Booking booking;

    public CancelTripRequest(String pnr, Reservation tracker, JsonPayload quote) {
        this.pnr = pnr;
        this.tracker = tracker;
        booking = new Booking(quote.getJsonObject("booking"));
    }

    /**
     * The CancelCancelReservation request: {"pnrNumber", "email", "phones", "refundOption"
     * ("VOUCHER" or "CREDIT")}.
     */
    public String toJson(boolean voucher) {
        return new JsonPayload().put("pnrNumber", pnr).put("email", tracker.getEmail()).put("phones", tracker.getPhones())
            .put("refundOption", voucher ? "VOUCHER" : "CREDIT").toString();
    }
}
