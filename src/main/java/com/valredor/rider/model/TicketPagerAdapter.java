package com.valredor.rider.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * MyTrips answer, despite its name no view adapter: {"userId", "reservations" [Reservation2]}.
 */
public class TicketPagerAdapter {
    public String userId;
    public List<Reservation2> reservations = new ArrayList<Reservation2>();

    /**
     * The context looks up the trips' stations.
     */
    public TicketPagerAdapter(JsonPayload json, Context context) {
        userId = json.getString("userId");
        for (JsonPayload trip : json.getJsonArray("reservations")) {
            reservations.add(new Reservation2(trip, context));
        }
    }
}
