package com.valredor.rider.model;

import android.content.Context;

import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One train or bus ride of a journey, in fare plans, train status answers and reservations.
 *
 * JSON keys read: trainNumber, routeName, originCode, destinationCode, departureDate,
 * arrivalDate (dates yyyy-MM-dd'T'HH:mm:ss), statusText, newsId (info page cid of its service
 * alert), bus, selfTransfer, cancelled, disrupted, warning, upgradable, terminal (booleans),
 * accommodations [Accommodation] (the first is the one booked), upgrades [Accommodation] (the
 * classes a booked segment may be upgraded to, priced as the extra fare), compartments
 * [Compartment], legs [Leg].
 */
public class Segment implements Serializable {
    public String trainNumber;
    public String routeName;
    public String originCode;
    public String destinationCode;
    public Date departureDate;
    public Date arrivalDate;
    /** live status text of a train status answer */
    public String statusText;
    public List<Accommodation> accommodations = new ArrayList<Accommodation>();
    /** the accommodations, for sorting in place */
    public List<Accommodation> sortedAccommodations;
    public List<Compartment> compartments = new ArrayList<Compartment>();
    /** the classes a booked segment may be upgraded to */
    public List<Accommodation> upgrades = new ArrayList<Accommodation>();
    /** the upgrade chosen for this segment, if any */
    public Accommodation upgrade;
    /** service alert loaded by Journey.refreshNews */
    public AlertInfo alert;
    String newsId;
    private List<Leg> legs = new ArrayList<Leg>();
    private boolean bus;
    private boolean selfTransfer;
    private boolean cancelled;
    private boolean disrupted;
    private boolean warning;
    private boolean upgradable;
    private boolean terminal;
    /** journey holding the segment, set by the journey */
    Journey journey;
    /** trip holding the segment, set by whoever lists an account's segments */
    Trip reservation;

    public Segment(JsonPayload json) {
        trainNumber = json.getString("trainNumber");
        routeName = json.getString("routeName");
        originCode = json.getString("originCode");
        destinationCode = json.getString("destinationCode");
        departureDate = json.getDate("departureDate");
        arrivalDate = json.getDate("arrivalDate");
        statusText = json.getString("statusText");
        newsId = json.getString("newsId");
        bus = json.getBoolean("bus", false);
        selfTransfer = json.getBoolean("selfTransfer", false);
        cancelled = json.getBoolean("cancelled", false);
        disrupted = json.getBoolean("disrupted", false);
        warning = json.getBoolean("warning", false);
        upgradable = json.getBoolean("upgradable", false);
        terminal = json.getBoolean("terminal", false);
        for (JsonPayload item : json.getJsonArray("accommodations")) {
            accommodations.add(new Accommodation(item));
        }
        for (JsonPayload item : json.getJsonArray("upgrades")) {
            upgrades.add(new Accommodation(item));
        }
        for (JsonPayload item : json.getJsonArray("compartments")) {
            compartments.add(new Compartment(item));
        }
        for (JsonPayload item : json.getJsonArray("legs")) {
            legs.add(new Leg(item));
        }
        sortedAccommodations = new ArrayList<Accommodation>(accommodations);
    }

    /**
     * Request form: {"trainNumber", "originCode", "destinationCode", "departureDate",
     * "accommodation" (code of the upgrade chosen, else of the one booked)}.
     */
    JsonPayload toJson() {
        Accommodation booked = upgrade != null ? upgrade : getAccommodation();
        return new JsonPayload().putString("trainNumber", trainNumber).putString("originCode", originCode)
            .putString("destinationCode", destinationCode).put("departureDate", departureDate)
            .putString("accommodation", booked == null ? null : booked.code);
    }

    /**
     * Takes the live state of the same train from a train status answer.
     */
    void applyStatus(Segment status) {
        statusText = status.statusText;
        cancelled = status.cancelled;
        disrupted = status.disrupted;
        warning = status.warning;
    }

    /**
     * Carries over times kept from an earlier version of the segment.
     */
    public void update(Date departure, Date arrival) {
        departureDate = departure;
        arrivalDate = arrival;
    }

    /**
     * The booked accommodation, or null.
     */
    public Accommodation getAccommodation() {
        return accommodations.isEmpty() ? null : accommodations.get(0);
    }

    public boolean isUpgradeSelected(Accommodation accommodation) {
        return upgrade != null && upgrade.code != null && upgrade.code.equals(accommodation.code);
    }

    /**
     * The stop at this station that has news, or null.
     */
    public Leg findLeg(String stationCode) {
        for (Leg leg : legs) {
            if (leg.stationCode != null && leg.stationCode.equals(stationCode)) {
                return leg;
            }
        }
        return null;
    }

    public Journey getJourney() {
        return journey;
    }

    public Trip getReservation() {
        return reservation;
    }

    public Station getOriginStation(Context context) {
        return StationContentProvider.getStationSummary(context, originCode);
    }

    public Station getDestinationStation(Context context) {
        return StationContentProvider.getStationSummary(context, destinationCode);
    }

    /**
     * The route name, after the train number when asked, e.g. "171 Northeast Regional".
     */
    public String getRouteName(boolean withNumber) {
        String name = routeName == null ? "" : routeName;
        return (withNumber && trainNumber != null ? trainNumber + " " + name : name).trim();
    }

    /**
     * e.g. "171 Northeast Regional to Washington".
     */
    public String getCalendarTitle(Context context) {
        return getRouteName(true) + " to " + Journey.stationName(context, destinationCode);
    }

    public boolean hasWarning() {
        return warning || alert != null;
    }

    public boolean isBus() {
        return bus;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * True once the departure time has passed.
     */
    public boolean isDeparted() {
        return departureDate != null && departureDate.before(new Date());
    }

    public boolean isDisrupted() {
        return disrupted;
    }

    /**
     * True for a connection the traveller makes on their own, with no ticket of its own.
     */
    public boolean isSelfTransfer() {
        return selfTransfer;
    }

    /**
     * True when the segment starts or ends the train's run.
     */
    public boolean isTerminal() {
        return terminal;
    }

    public boolean isUpgradable() {
        return upgradable && !cancelled;
    }
}
