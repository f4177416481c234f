package com.valredor.rider.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A seat or room class on a segment, a fare option of a journey, or a discount or surcharge line
 * of a priced journey. JSON keys: code, name, type, description, count, amount, available,
 * soldOut, perRoom, roomCount, showIcon, hasInfo, infoTag.
 */
public class Accommodation implements Serializable {
    public String code;
    public String name;
    public String type;
    public String description;
    /** code whose details the info icon opens */
    public String infoTag;
    /** seats or rooms of this class, or the quantity of an adjustment */
    public int count;
    /** rooms an upgrade is bought for */
    public int roomCount;
    public boolean perRoom;
    public boolean showIcon;
    public boolean hasInfo;
    private boolean available;
    private boolean soldOut;
    private BigDecimal amount;

    public Accommodation(JsonPayload json) {
        code = json.getString("code");
        name = json.getString("name");
        type = json.getString("type");
        description = json.getString("description");
        infoTag = json.getString("infoTag", code);
        count = json.getInt("count", 1);
        roomCount = json.getInt("roomCount", 0);
        perRoom = json.getBoolean("perRoom", false);
        showIcon = json.getBoolean("showIcon", false);
        hasInfo = json.getBoolean("hasInfo", false);
        available = json.getBoolean("available", true);
        soldOut = json.getBoolean("soldOut", false);
        amount = json.getBigDecimal("amount");
    }

    /**
     * Price of the class or option, or the amount of an adjustment; null when not priced.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * True for a non-zero amount.
     */
    public boolean hasAmount() {
        return amount != null && amount.signum() != 0;
    }

    /**
     * True when it can be bought: offered and not sold out.
     */
    public boolean isAvailable() {
        return available && !soldOut;
    }

    public boolean isSoldOut() {
        return soldOut;
    }
}
