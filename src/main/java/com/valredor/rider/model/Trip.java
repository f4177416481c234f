package com.valredor.rider.model;

import android.content.Context;

import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A trip in the account's list, as MyTrips lists it. Its journeys come with the full
 * reservation, once that is looked up.
 *
 * JSON keys read: pnrNumber, email, status, eTicket, canceled (booleans: an eTicket, cancelled
 * by the customer), departureDate (yyyy-MM-dd'T'HH:mm:ss), origin, destination (station codes),
 * details {"changeable"}, journeys [Journey] (optional).
 */
public class Trip implements Serializable, Comparable<Trip> {
    public String pnrNumber;
    /** the address the trip was booked with */
    public String email;
    public String status;
    public boolean eTicket;
    public boolean canceled;
    public Date departureDate;
    /** null when the station is not known */
    public Station origin;
    public Station destination;
    public Booking details;
    /** null until known */
    public List<Journey> journeys;

    /**
     * A trip as MyTrips lists it. The context looks up its stations.
     */
    public Trip(JsonPayload json, Context context) {
        pnrNumber = json.getString("pnrNumber");
        email = json.getString("email");
        status = json.getString("status");
        eTicket = json.getBoolean("eTicket", false);
        canceled = json.getBoolean("canceled", false);
        departureDate = json.getDate("departureDate");
        origin = station(context, json.getString("origin"));
        destination = station(context, json.getString("destination"));
        JsonPayload item = json.getJsonObject("details");
        details = item == null ? null : new Booking(item);
        if (json.has("journeys")) {
            List<Journey> list = new ArrayList<Journey>();
            for (JsonPayload journey : json.getJsonArray("journeys")) {
                list.add(new Journey(journey));
            }
            setJourneys(list);
        }
    }

    /**
     * A trip just bought.
     */
    public Trip(String pnrNumber, List<Journey> journeys) {
        this.pnrNumber = pnrNumber;
        setJourneys(journeys);
    }

    private static Station station(Context context, String code) {
        return code == null ? null : StationContentProvider.getStationSummary(context, code);
    }

    /**
     * Takes the journeys, and with them the trip's departure; their segments point back at this
     * trip.
     */
    public void setJourneys(List<Journey> journeys) {
        this.journeys = journeys;
        if (journeys == null || journeys.isEmpty()) {
            return;
        }
        for (Journey journey : journeys) {
            for (Segment segment : journey.segments) {
                segment.reservation = this;
            }
        }
        departureDate = journeys.get(0).getDepartureDate();
    }

    /**
     * Attaches the full reservation once looked up.
     */
    public void setReservation(Reservation reservation) {
        details = reservation.details;
        eTicket = reservation.isETicket();
        canceled = reservation.isCancelled();
        setJourneys(reservation.journeys);
    }

    public boolean hasDetails() {
        return journeys != null && !journeys.isEmpty();
    }

    public boolean needsDetails() {
        return !hasDetails();
    }

    /**
     * Takes the journeys of the same trip listed before.
     */
    public void copyDetailsFrom(Trip trip) {
        setJourneys(trip.journeys);
    }

    /**
     * When travel ends: the arrival of the last journey, else the departure; null when unknown.
     */
    Date getEndDate() {
        return hasDetails() ? journeys.get(journeys.size() - 1).getArrivalDate() : departureDate;
    }

    /**
     * Orders trips by departure, trips of unknown departure last.
     */
    public int compareTo(Trip trip) {
        if (departureDate == null || trip.departureDate == null) {
            return departureDate == null ? (trip.departureDate == null ? 0 : 1) : -1;
        }
        return departureDate.compareTo(trip.departureDate);
    }
}
