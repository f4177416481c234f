package com.valredor.rider.model;

import java.io.Serializable;

/**
 * Terms and conditions of the itinerary being bought: {"text": html}.
 */
public class Terms implements Serializable {
    /** HTML text shown above the accept box */
    public String text;

    public Terms(JsonPayload json) {
        text = json.getString("text");
    }
}
