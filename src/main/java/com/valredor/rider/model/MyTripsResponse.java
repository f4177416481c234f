package com.valredor.rider.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * MyTrips answer: {"userId", "reservations" [Trip]}.
 */
public class MyTripsResponse {
    public String userId;
    public List<Trip> reservations = new ArrayList<Trip>();

    /**
     * The context looks up the trips' stations.
     */
    public MyTripsResponse(JsonPayload json, Context context) {
        userId = json.getString("userId");
        for (JsonPayload trip : json.getJsonArray("reservations")) {
            reservations.add(new Trip(trip, context));
        }
    }
}
