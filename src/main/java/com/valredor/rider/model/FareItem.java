package com.valredor.rider.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a journey's price breakdown: {"description", "quantity", "amount",
 * "adjustedAmount"}. The adjusted amount, when given, is what is charged.
 */
public class FareItem implements Serializable {
    private String description;
    public int quantity;
    public BigDecimal amount;
    public BigDecimal adjustedAmount;

    public FareItem(JsonPayload json) {
        description = json.getString("description");
        quantity = json.getInt("quantity", 1);
        amount = json.getBigDecimal("amount");
        adjustedAmount = json.getBigDecimal("adjustedAmount");
    }

    public String getDescription() {
        return description;
    }
}
