/*
 * Holds one passenger's document choices, the type and the countries and state as database rows,
 * next to the typed number and expiry date. toJson flattens these into a JSON object and sends
 * each row as its code.
 */
package com.valredor.rider.model;

import com.valredor.rider.db.Country;
import com.valredor.rider.db.DocumentType;
import com.valredor.rider.db.State;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Identity document a passenger crossing a border travels with. toJson gives {"documentType",
 * "citizenship", "countryOfIssue", "state" (codes), "number", "expirationDate"}.
 */
public class TravelDocument implements Serializable {
    public DocumentType documentType;
    public Country citizenship;
    public Country countryOfIssue;
    public State state;
    public String number;
    public Calendar expirationDate;

    public JsonPayload toJson() {
        return new JsonPayload().putString("documentType", code(documentType))
            .putString("citizenship", code(citizenship)).putString("countryOfIssue", code(countryOfIssue))
            .putString("state", code(state)).putString("number", number)
            .put("expirationDate", expirationDate == null ? null : expirationDate.getTime());
    }

    /**
     * Used for all four row fields: an unset row gives null instead of throwing.
     */
    private static String code(com.valredor.rider.db.Entity row) {
        return row == null ? null : row.getCode();
    }
}
