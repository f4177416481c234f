package com.valredor.rider.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Passenger fare type or discount: {"code", "name", "label", "typeGroup", "adult", "fields": [{"label"}]}.
 * The type group is "adultTypes", "childTypes" or "infantTypes".
 */
public class Discount implements Serializable {
    public String code;
    public String name;
    public String label;
    public String typeGroup;
    /** the fare is an adult fare */
    public boolean adult;
    /** inputs the passenger must fill in to get it (DiscountField) */
    public List<DiscountField> fields = new ArrayList<DiscountField>();

    public Discount(JsonPayload json) {
        code = json.getString("code");
        name = json.getString("name");
        label = json.getString("label", name);
        typeGroup = json.getString("typeGroup");
        adult = json.getBoolean("adult", "adultTypes".equals(typeGroup));
        for (JsonPayload field : json.getJsonArray("fields")) {
            fields.add(new DiscountField(field));
        }
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isChild() {
        return "childTypes".equals(typeGroup);
    }

    public boolean isInfant() {
        return "infantTypes".equals(typeGroup);
    }
}
