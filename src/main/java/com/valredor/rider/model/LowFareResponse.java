package com.valredor.rider.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of LowFare (pricing the itinerary), CreateReservation (the hold) and
 * ChangeReservationQuoteV3 (the quote of a change), applied with Itinerary.applyLowFare.
 *
 * JSON keys read: pnrNumber, reservationKey (CreateReservation), totalFare (all journeys and
 * passengers, without delivery), amountDue (a change: what is left to pay), terms {Terms},
 * faqCodes [string], deliveryOptions [DeliveryOption], journeys [Journey: price, fareItems,
 * discounts, surcharges; the departure first, then the return], booking {Booking} (a change).
 */
public class LowFareResponse implements Serializable {
    public String pnrNumber;
    public String reservationKey;
    BigDecimal totalFare;
    BigDecimal amountDue;
    Terms terms;
    String[] faqCodes;
    List<Journey> journeys = new ArrayList<Journey>();
    Booking booking;
    private List<DeliveryOption> deliveryOptions = new ArrayList<DeliveryOption>();

    public LowFareResponse(JsonPayload json) {
        pnrNumber = json.getString("pnrNumber");
        reservationKey = json.getString("reservationKey");
        totalFare = json.getBigDecimal("totalFare");
        amountDue = json.getBigDecimal("amountDue");
        JsonPayload item = json.getJsonObject("terms");
        terms = item == null ? null : new Terms(item);
        faqCodes = json.getStringArray("faqCodes");
        for (JsonPayload option : json.getJsonArray("deliveryOptions")) {
            deliveryOptions.add(new DeliveryOption(option));
        }
        for (JsonPayload journey : json.getJsonArray("journeys")) {
            journeys.add(new Journey(journey));
        }
        item = json.getJsonObject("booking");
        booking = item == null ? null : new Booking(item);
    }

    public List<DeliveryOption> getDeliveryOptions() {
        return deliveryOptions;
    }
}
