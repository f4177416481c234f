package com.valredor.rider.model;

import java.io.Serializable;

/**
 * A stop of a segment that has news: {"stationCode"}.
 */
public class Leg implements Serializable {
    public String stationCode;

    public Leg(JsonPayload json) {
        stationCode = json.getString("stationCode");
    }
}
