package com.valredor.rider.model;

import java.util.HashMap;

/**
 * Accommodation details fetched so far, by accommodation code.
 */
public class AccommodationCache {
    private final HashMap<String, AccommodationDetails> details = new HashMap<String, AccommodationDetails>();

    public synchronized void add(AccommodationDetails item) {
        details.put(item.code, item);
    }

    public synchronized boolean contains(String code) {
        return details.containsKey(code);
    }

    /**
     * The details for the code, or null when they were never fetched.
     */
    public synchronized AccommodationDetails findByCode(String code) {
        return details.get(code);
    }
}
