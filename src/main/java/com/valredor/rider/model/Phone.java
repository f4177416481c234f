/*
 * Holds a phone number, extension and type; the JSON constructor delegates to the value
 * constructor, so both resolve the type code alike, and toJson writes the same keys back.
 */
package com.valredor.rider.model;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.PhoneType;

import java.io.Serializable;

/**
 * Phone number: {"number" (digits), "extension", "type" (phone type code, e.g. "H", "B", "C")}.
 */
public class Phone implements Serializable {
    public String number;
    public String extension;
    public PhoneType type;

    public Phone(String number, String extension, String typeCode) {
        this.number = number;
        this.extension = extension;
        // A null code leaves the type null; otherwise the code is looked up in the app's phone
        // type table.
        type = typeCode == null ? null : (PhoneType) Valredor.getPhoneTypeTable().find(typeCode);
    }

    public Phone(JsonPayload json) {
        this(json.getString("number"), json.getString("extension"), json.getString("type"));
    }

    public JsonPayload toJson() {
        return new JsonPayload().putString("number", number).putString("extension", extension)
            .putString("type", type == null ? null : type.getCode());
    }

    /**
     * The number, as shown.
     */
    @Override
    public String toString() {
        return number;
    }
}
