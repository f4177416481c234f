package com.valredor.rider.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Ticket delivery choice: {"code", "label", "description", "amount", "expedited",
 * "requiresAddress"}. The amount is the fee, zero when free.
 */
public class DeliveryOption implements Serializable {
    public String code;
    public String label;
    public String description;
    public BigDecimal amount;
    /** sent by express mail; a change then sends the mailing address */
    public boolean expedited;
    /** tickets are mailed, so a mailing address is needed */
    public boolean requiresAddress;

    public DeliveryOption(JsonPayload json) {
        code = json.getString("code");
        label = json.getString("label");
        description = json.getString("description");
        amount = json.getBigDecimal("amount");
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        expedited = json.getBoolean("expedited", false);
        requiresAddress = json.getBoolean("requiresAddress", false);
    }

    /**
     * The "ticketDeliveryOption" object: {"code", "amount"}.
     */
    public JsonPayload toJson() {
        return new JsonPayload().putString("code", code).put("amount", amount);
    }
}
