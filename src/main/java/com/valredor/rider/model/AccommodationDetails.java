package com.valredor.rider.model;

import java.io.Serializable;

/**
 * CMS description of an accommodation: {"title", "body" (html), "imageUrl", "adults",
 * "children", "suitcases", "toilets", "showers"}. Adults or children above zero mark a room.
 */
public class AccommodationDetails implements Serializable {
    public String code;
    public String title;
    public String body;
    public String imageUrl;
    public int adults;
    public int children;
    public int suitcases;
    public String toilets;
    public String showers;

    public AccommodationDetails(String code, JsonPayload json) {
        this.code = code;
        title = json.getString("title");
        body = json.getString("body");
        imageUrl = json.getString("imageUrl");
        adults = json.getInt("adults", 0);
        children = json.getInt("children", 0);
        suitcases = json.getInt("suitcases", 0);
        toilets = json.getString("toilets", "0");
        showers = json.getString("showers", "0");
    }

    /**
     * Icon, count and label, e.g. icon + "2" + " Adults"; "" for a count of "0".
     */
    public static String countLabel(String count, String icon, String label) {
        return count == null || "0".equals(count) ? "" : icon + count + label;
    }
}
