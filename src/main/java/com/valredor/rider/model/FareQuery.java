package com.valredor.rider.model;

import android.content.Intent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What was searched for: passengers, stations and departures of a fare search, or station,
 * direction and day of a train status search.
 */
public class FareQuery implements Serializable {
    public int adults;
    public int children;
    public int infants;
    /** station codes */
    public String origin;
    public String destination;
    public Date outboundDeparture;
    /** null for a one-way trip */
    public Date returnDeparture;
    /** train status: "D" departures from origin, "A" arrivals */
    public String type;

    public FareQuery(int adults, int children, int infants, String origin, String destination, Date departure,
        Date returnDeparture) {
        this.adults = adults;
        this.children = children;
        this.infants = infants;
        this.origin = origin;
        this.destination = destination;
        this.outboundDeparture = departure;
        this.returnDeparture = returnDeparture;
    }

    /**
     * A train status search, from the extras origin, destination, type and dateTime ("yyyy-MM-dd",
     * or "yyyy-MM-dd'T'HH:mm").
     */
    public FareQuery(Intent intent) {
        origin = intent.getStringExtra("origin");
        destination = intent.getStringExtra("destination");
        type = intent.getStringExtra("type");
        String day = intent.getStringExtra("dateTime");
        try {
            outboundDeparture = new SimpleDateFormat(day.length() > 10 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd").parse(day);
        } catch (Exception e) {
            outboundDeparture = null;
        }
    }

    /**
     * The trip of a reservation: its stations, departures and passengers.
     */
    public FareQuery(Reservation reservation) {
        Journey out = reservation.getDepartureJourney();
        Journey back = reservation.getReturnJourney();
        origin = out.getFirstSegment().originCode;
        destination = out.getLastSegment().destinationCode;
        outboundDeparture = out.getDepartureDate();
        returnDeparture = back == null ? null : back.getDepartureDate();
        for (Passenger passenger : reservation.passengers) {
            for (Passenger p = passenger; p != null; p = p.getConnectingPassenger()) {
                Discount base = p.getBaseDiscount();
                if (p.isInfant()) {
                    infants++;
                } else if (base != null && base.isChild()) {
                    children++;
                } else {
                    adults++;
                }
            }
        }
    }

    public boolean isRoundTrip() {
        return returnDeparture != null;
    }

    /**
     * FarePlan request for one direction: {"origin", "destination", "departureDate", "adults",
     * "children", "infants", "isReturn"}; the return swaps the stations.
     */
    JsonPayload toJson(boolean returnLeg) {
        return new JsonPayload().putString("origin", returnLeg ? destination : origin)
            .putString("destination", returnLeg ? origin : destination)
            .put("departureDate", returnLeg ? returnDeparture : outboundDeparture)
            .put("adults", adults).put("children", children).put("infants", infants).put("isReturn", returnLeg);
    }
}
