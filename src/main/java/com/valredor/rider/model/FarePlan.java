package com.valredor.rider.model;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Answer of a FarePlan (availability) search, also used for TrainStatus answers.
 *
 * JSON keys read: journeys [Journey], departureAdjusted (the server moved the departure asked
 * for), adjustedDeparture (the departure it searched from, yyyy-MM-dd'T'HH:mm:ss),
 * unavailablePortion (a round trip with one direction not offered).
 */
public class FarePlan implements Serializable {
    private List<Journey> journeys = new ArrayList<Journey>();
    private boolean departureAdjusted;
    private Date adjustedDeparture;
    private boolean unavailablePortion;

    public FarePlan(JsonPayload json) {
        departureAdjusted = json.getBoolean("departureAdjusted", false);
        adjustedDeparture = json.getDate("adjustedDeparture");
        unavailablePortion = json.getBoolean("unavailablePortion", false);
        for (JsonPayload item : json.getJsonArray("journeys")) {
            journeys.add(new Journey(item));
        }
    }

    /**
     * Drops journeys without segments, which cannot be shown or booked.
     */
    public void init(Context context) {
        for (int i = journeys.size() - 1; i >= 0; i--) {
            if (journeys.get(i).segments.isEmpty()) {
                journeys.remove(i);
            }
        }
    }

    /**
     * Gives each journey without a price the lowest price of its available fare options.
     */
    public void initFares(Context context) {
        for (Journey journey : journeys) {
            if (journey.price == null) {
                journey.price = lowest(journey.options);
            }
        }
    }

    private static BigDecimal lowest(List<Accommodation> options) {
        BigDecimal lowest = null;
        for (Accommodation option : options) {
            BigDecimal amount = option.getAmount();
            if (option.isAvailable() && amount != null && (lowest == null || amount.compareTo(lowest) < 0)) {
                lowest = amount;
            }
        }
        return lowest;
    }

    /**
     * For each accommodation with details to show, its code and the parameter that fetches them
     * (the code itself).
     */
    public HashMap<String, String> getAccommodationParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        for (Journey journey : journeys) {
            for (Segment segment : journey.segments) {
                for (Accommodation accommodation : segment.accommodations) {
                    if (accommodation.hasInfo && accommodation.infoTag != null) {
                        params.put(accommodation.infoTag, accommodation.infoTag);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Tells each journey the searched trip, so return journeys know they are.
     */
    public void setQuery(String origin, String destination) {
        for (Journey journey : journeys) {
            journey.setQuery(origin, destination);
        }
    }

    public List<Journey> getJourneys() {
        return journeys;
    }

    public boolean isDepartureAdjusted() {
        return departureAdjusted;
    }

    public Date getAdjustedDeparture() {
        return adjustedDeparture;
    }

    public boolean hasUnavailablePortion() {
        return unavailablePortion;
    }
}
