// Stand-in for Google Analytics v3 (not served by any registry here): MapBuilder builds the
// field map of one hit, with the v3 parameter names.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    MapBuilder() {
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().event(category, action, label, value);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set(Fields.HIT_TYPE, "appview");
    }

    public static MapBuilder createTiming(String category, Long intervalMillis, String name, String label) {
        return new MapBuilder().set(Fields.HIT_TYPE, "timing").set("&utc", category)
                .set("&utt", text(intervalMillis))
                .set("&utv", name).set("&utl", label);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
                                               Double tax, Double shipping, String currencyCode) {
        return new MapBuilder().set(Fields.HIT_TYPE, "transaction").set("&ti", transactionId)
                .set("&ta", affiliation).set("&tr", text(revenue)).set("&tt", text(tax))
                .set("&ts", text(shipping)).set("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
                                        Double price, Long quantity, String currencyCode) {
        return new MapBuilder().set(Fields.HIT_TYPE, "item").set("&ti", transactionId).set("&in", name)
                .set("&ic", sku).set("&iv", category).set("&ip", text(price)).set("&iq", text(quantity))
                .set("&cu", currencyCode);
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    final MapBuilder event(String category, String action, String label, Long value) {
        return set(Fields.HIT_TYPE, "event").set("&ec", category).set("&ea", action)
                .set(Fields.EVENT_LABEL, label)
                .set(Fields.EVENT_VALUE, text(value));
    }

    /** Sets a field; null removes it. */
    public MapBuilder set(String key, String value) {
        // A null key is stored as an ordinary HashMap key in this stub, unlike the GA v3
        // MapBuilder, which ignores a null key and logs a warning.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
