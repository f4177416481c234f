package com.valredor.rider.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.util.DateFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One direction of a trip: its segments, the fare options offered for it and, once priced, its
 * price breakdown.
 *
 * JSON keys read: isReturn, alternate, modifiable, upgradable, selected, requiresTrainBooking,
 * loop, international (crosses a border), acela (booleans), price (lowest fare for the
 * passengers, decimal string), segments [Segment], options [Accommodation: the fare classes
 * offered], fareItems [FareItem], discounts and surcharges [Accommodation].
 */
public class Journey implements Serializable {
    public ArrayList<Segment> segments = new ArrayList<Segment>();
    public List<Accommodation> options = new ArrayList<Accommodation>();
    public ArrayList<FareItem> fareItems = new ArrayList<FareItem>();
    public ArrayList<Accommodation> discounts = new ArrayList<Accommodation>();
    public ArrayList<Accommodation> surcharges = new ArrayList<Accommodation>();
    /** price of the journey for all passengers, before the itinerary is priced */
    public BigDecimal price;
    /** the return direction of a round trip */
    public boolean isReturn;
    /** taken from the alternate fares of a plan */
    public boolean alternate;
    /** the journey of a reservation may be changed */
    public boolean modifiable;
    public boolean upgradable;
    /** the journey of a reservation is part of what is being changed */
    public boolean selected;
    private boolean requiresTrainBooking;
    private boolean loop;
    private boolean international;
    private boolean acela;

    public Journey(JsonPayload json) {
        isReturn = json.getBoolean("isReturn", false);
        alternate = json.getBoolean("alternate", false);
        modifiable = json.getBoolean("modifiable", false);
        upgradable = json.getBoolean("upgradable", false);
        selected = json.getBoolean("selected", true);
        requiresTrainBooking = json.getBoolean("requiresTrainBooking", false);
        loop = json.getBoolean("loop", false);
        international = json.getBoolean("international", false);
        acela = json.getBoolean("acela", false);
        price = json.getBigDecimal("price");
        for (JsonPayload item : json.getJsonArray("segments")) {
            Segment segment = new Segment(item);
            segment.journey = this;
            segments.add(segment);
        }
        for (JsonPayload item : json.getJsonArray("options")) {
            options.add(new Accommodation(item));
        }
        for (JsonPayload item : json.getJsonArray("fareItems")) {
            fareItems.add(new FareItem(item));
        }
        for (JsonPayload item : json.getJsonArray("discounts")) {
            discounts.add(new Accommodation(item));
        }
        for (JsonPayload item : json.getJsonArray("surcharges")) {
            surcharges.add(new Accommodation(item));
        }
    }

    /**
     * Takes the price and price breakdown of the same journey priced by the server.
     */
    void applyPrices(Journey priced) {
        fareItems = priced.fareItems;
        discounts = priced.discounts;
        surcharges = priced.surcharges;
        price = priced.price != null ? priced.price : price;
    }

    /**
     * Request form: {"isReturn", "segments": [Segment request form]}.
     */
    JsonPayload toJson() {
        List<JsonPayload> list = new ArrayList<JsonPayload>();
        for (Segment segment : segments) {
            list.add(segment.toJson());
        }
        return new JsonPayload().put("isReturn", isReturn).put("segments", list);
    }

    /**
     * Marks the journey as the return when it starts where the searched trip ends.
     */
    public void setQuery(String origin, String destination) {
        isReturn = !segments.isEmpty() && destination != null && destination.equals(getFirstSegment().originCode);
    }

    /**
     * Same trains from the same stations.
     */
    public boolean matches(Journey other) {
        if (other == null || other.segments.size() != segments.size()) {
            return false;
        }
        for (int i = 0; i < segments.size(); i++) {
            Segment mine = segments.get(i);
            Segment theirs = other.segments.get(i);
            if (!String.valueOf(mine.trainNumber).equals(theirs.trainNumber)
                || !String.valueOf(mine.originCode).equals(theirs.originCode)) {
                return false;
            }
        }
        return true;
    }

    public Segment getFirstSegment() {
        return segments.isEmpty() ? null : segments.get(0);
    }

    public Segment getLastSegment() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public Date getDepartureDate() {
        return segments.isEmpty() ? null : getFirstSegment().departureDate;
    }

    public Date getArrivalDate() {
        return segments.isEmpty() ? null : getLastSegment().arrivalDate;
    }

    public boolean isMultiSegment() {
        return segments.size() > 1;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isInternational() {
        return international;
    }

    public boolean isAcela() {
        return acela;
    }

    /**
     * True when it cannot be bought here and must be booked with the train company.
     */
    public boolean requiresTrainBooking() {
        return requiresTrainBooking;
    }

    public boolean hasCancellations() {
        for (Segment segment : segments) {
            if (segment.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullyCanceled() {
        for (Segment segment : segments) {
            if (!segment.isCancelled()) {
                return false;
            }
        }
        return !segments.isEmpty();
    }

    public boolean hasWarning() {
        for (Segment segment : segments) {
            if (segment.hasWarning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One calendar event can cover the journey only when no segment is cancelled.
     */
    public boolean supportsSingleEvent() {
        return !hasCancellations();
    }

    /**
     * e.g. "Direct" or "1 connection".
     */
    public String getSummary() {
        int connections = segments.size() - 1;
        return connections < 1 ? "Direct" : connections + (connections == 1 ? " connection" : " connections");
    }

    /**
     * Analytics label, e.g. "NYP-WAS 171/2151".
     */
    public String getTrackingLabel() {
        StringBuilder trains = new StringBuilder();
        for (Segment segment : segments) {
            trains.append(trains.length() == 0 ? "" : "/").append(segment.trainNumber);
        }
        return getFirstSegment().originCode + "-" + getLastSegment().destinationCode + " " + trains;
    }

    /**
     * Stations where the traveller changes trains.
     */
    public List<Station> getConnections(Context context) {
        List<Station> stations = new ArrayList<Station>();
        for (int i = 0; i < segments.size() - 1; i++) {
            Station station = StationContentProvider.getStationSummary(context, segments.get(i).destinationCode);
            if (station != null) {
                stations.add(station);
            }
        }
        return stations;
    }

    /**
     * e.g. "via Philadelphia", or "" for a direct journey.
     */
    public String getViaText(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size() - 1; i++) {
            sb.append(sb.length() == 0 ? "via " : ", ").append(stationName(context, segments.get(i).destinationCode));
        }
        return sb.toString();
    }

    /**
     * e.g. "New York to Washington".
     */
    public String getCalendarTitle(Context context) {
        return stationName(context, getFirstSegment().originCode) + " to "
            + stationName(context, getLastSegment().destinationCode);
    }

    /**
     * One line per segment, e.g. "171 Northeast Regional: New York 6:05 AM - Washington 9:30 AM".
     */
    public String getCalendarDescription(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Segment segment : segments) {
            sb.append(sb.length() == 0 ? "" : "\n").append(segment.getRouteName(true)).append(": ")
                .append(stationName(context, segment.originCode)).append(' ')
                .append(DateFormatter.formatTime(segment.departureDate)).append(" - ")
                .append(stationName(context, segment.destinationCode)).append(' ')
                .append(DateFormatter.formatTime(segment.arrivalDate));
        }
        return sb.toString();
    }

    public String getShareSubject(Context context) {
        return "Trip: " + getCalendarTitle(context);
    }

    /**
     * The title and date, then the segments.
     */
    public String getShareText(Context context) {
        return getCalendarTitle(context) + ", " + DateFormatter.formatDate(getDepartureDate()) + "\n"
            + getCalendarDescription(context);
    }

    /**
     * Takes each train's live state from the TrainStatus service. Trains without an answer keep
     * theirs.
     */
    public void refreshStatus(Context context) {
        String url = "https://" + (Valredor.debugMode
            ? PreferenceManager.getDefaultSharedPreferences(context).getString("status_endpoint", "wsstage")
            : "services") + ".northline.example/Rider/TrainStatus";
        for (Segment segment : segments) {
            try {
                JsonPayload request = new JsonPayload().putString("type", "D")
                    .putString("trainNumber", segment.trainNumber).putString("origin", segment.originCode)
                    .putString("dateTime", new SimpleDateFormat("yyyy-MM-dd").format(segment.departureDate))
                    .putString("appType", "AND").putString("versionNumber", Valredor.versionName);
                for (Journey status : new FarePlan(Valredor.getHttpClient().post(url, request)).getJourneys()) {
                    for (Segment train : status.segments) {
                        if (String.valueOf(segment.trainNumber).equals(train.trainNumber)) {
                            segment.applyStatus(train);
                        }
                    }
                }
            } catch (Exception e) {
                Valredor.logger.warn("No status for train " + segment.trainNumber + ": " + e);
            }
        }
    }

    /**
     * Loads the service alert of each segment that has one from its info page.
     */
    public void refreshNews(Context context) {
        for (Segment segment : segments) {
            if (segment.newsId != null) {
                try {
                    HttpFetchResult page = new HttpFetchResult(Valredor.getHttpClient().getJson(ServerUrls.getBaseUrl(context)
                        + "pagename=am/AM_Snippet_C/InfoPageJSON&cid=" + segment.newsId, false));
                    segment.alert = new AlertInfo(page.title, page.body);
                } catch (Exception e) {
                    Valredor.logger.warn("No news for train " + segment.trainNumber + ": " + e);
                }
            }
        }
    }

    /**
     * The station's name, or its code when it is not known.
     */
    static String stationName(Context context, String code) {
        Station station = StationContentProvider.getStationSummary(context, code);
        return station == null ? code : station.name;
    }
}
