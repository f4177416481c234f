package com.valredor.rider.model;

import java.io.Serializable;

/**
 * An input a discount asks the passenger to fill in, e.g. a membership number: {"label"}.
 */
public class DiscountField implements Serializable {
    public String label;

    public DiscountField(JsonPayload json) {
        label = json.getString("label");
    }
}
