package com.valredor.rider.model;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.PassengerTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The signed-in user: the MyProfile account, with the trips MyTrips lists. Saved whole in the
 * user store.
 *
 * JSON keys read: userId, title (passenger title code), firstName, lastName, email,
 * promotionOptIn (a number, above 0 when promotions are wanted), rewardsNumber, phones [Phone]
 * (the first is the primary one), address, billingAddress, mailingAddress {Address},
 * defaultOrigin, defaultDestination (station codes). The trip lists are not read: they come from
 * MyTrips through setTrips.
 */
public class Account implements Serializable {
    public String userId;
    public PassengerTitle title;
    public String firstName;
    public String lastName;
    public String email;
    public int promotionOptIn;
    public String rewardsNumber;
    public List<Phone> phones = new ArrayList<Phone>();
    public Address address;
    public Address billingAddress;
    public Address mailingAddress;
    public String defaultOrigin;
    public String defaultDestination;
    /** every trip, as listed */
    public List<Trip> trips = new ArrayList<Trip>();
    /** the trips that stand */
    public List<Trip> reservations = new ArrayList<Trip>();
    /** the trips the customer cancelled; null until trips are listed */
    public List<Trip> cancelledReservations;
    /** trips not over yet, the next first */
    public List<Trip> upcomingTrips = new ArrayList<Trip>();
    /** trips over, the last first */
    public List<Trip> pastTrips = new ArrayList<Trip>();

    public Account(JsonPayload json) {
        userId = json.getString("userId");
        String code = json.getString("title");
        title = code == null ? null : (PassengerTitle) Valredor.getPassengerTitleTable().find(code);
        firstName = json.getString("firstName");
        lastName = json.getString("lastName");
        email = json.getString("email");
        promotionOptIn = json.getInt("promotionOptIn", 0);
        rewardsNumber = json.getString("rewardsNumber");
        for (JsonPayload phone : json.getJsonArray("phones")) {
            phones.add(new Phone(phone));
        }
        address = address(json, "address");
        billingAddress = address(json, "billingAddress");
        mailingAddress = address(json, "mailingAddress");
        defaultOrigin = json.getString("defaultOrigin");
        defaultDestination = json.getString("defaultDestination");
    }

    private static Address address(JsonPayload json, String key) {
        JsonPayload item = json.getJsonObject(key);
        return item == null ? null : new Address(item);
    }

    /**
     * The first mobile number ("C" type), or null.
     */
    public Phone getMobilePhone() {
        for (Phone phone : phones) {
            if (phone.type != null && "C".equals(phone.type.getCode())) {
                return phone;
            }
        }
        return null;
    }

    /**
     * Takes the trips MyTrips lists, replacing all others.
     */
    public void setTrips(List<Trip> trips) {
        this.trips = trips;
        sortTrips();
    }

    /**
     * Replaces the listed trip with the same number, or adds it.
     */
    public void updateTrip(Trip trip) {
        Trip listed = findTrip(trip.pnrNumber);
        if (listed == null) {
            trips.add(trip);
        } else {
            trips.set(trips.indexOf(listed), trip);
        }
        sortTrips();
    }

    /**
     * The trip with this reservation number, whatever its case, or null.
     */
    public Trip findTrip(String pnrNumber) {
        for (Trip trip : trips) {
            if (trip.pnrNumber != null && trip.pnrNumber.equalsIgnoreCase(pnrNumber)) {
                return trip;
            }
        }
        return null;
    }

    /**
     * Splits the trips into standing and cancelled ones, and into upcoming and past ones: a trip is
     * past once its travel has ended. Trips whose dates are unknown count as upcoming.
     */
    private void sortTrips() {
        reservations = new ArrayList<Trip>();
        cancelledReservations = new ArrayList<Trip>();
        upcomingTrips = new ArrayList<Trip>();
        pastTrips = new ArrayList<Trip>();
        Date now = new Date();
        for (Trip trip : trips) {
            (trip.canceled ? cancelledReservations : reservations).add(trip);
            Date end = trip.getEndDate();
            (end != null && end.before(now) ? pastTrips : upcomingTrips).add(trip);
        }
        Collections.sort(upcomingTrips);
        Collections.sort(pastTrips, Collections.<Trip>reverseOrder());
    }

    /**
     * The rides of the upcoming trips whose journeys are known, in order; each knows its trip.
     */
    public List<Segment> getSegments() {
        List<Segment> segments = new ArrayList<Segment>();
        for (Trip trip : upcomingTrips) {
            for (int i = 0; trip.journeys != null && i < trip.journeys.size(); i++) {
                segments.addAll(trip.journeys.get(i).segments);
            }
        }
        return segments;
    }

    /**
     * Keeps the account, with its trips, in the user store.
     */
    public void save() {
        Valredor.getUserStore().saveAccount(this);
    }
}
