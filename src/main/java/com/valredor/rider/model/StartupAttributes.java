package com.valredor.rider.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The Startup answer: passenger discounts, the accommodation details URL and how long the answer
 * lasts (expiresInSeconds, one day by default), measured from when it was received.
 */
public class StartupAttributes {
    /**
     * Passenger types and discounts offered.
     */
    public final List<Discount> discounts = new ArrayList<Discount>();

    private final String accommodationBaseUrl;

    private final long expiresMillis;

    private final long receivedMillis;

    /**
     * An answer just received.
     */
    public StartupAttributes(JsonPayload json) {
        this(json, System.currentTimeMillis());
    }

    /**
     * An answer received at the given time, e.g. its file's last modification.
     */
    public StartupAttributes(JsonPayload json, long receivedMillis) {
        this.receivedMillis = receivedMillis;
        expiresMillis = json.getLong("expiresInSeconds", 24 * 60 * 60) * 1000;
        accommodationBaseUrl = json.getString("accommodationBaseUrl");
        for (JsonPayload discount : json.getJsonArray("discounts")) {
            discounts.add(new Discount(discount));
        }
    }

    /**
     * True once the answer has lived past its expiry: it must be loaded again before use.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - receivedMillis >= expiresMillis;
    }

    /**
     * True once the answer has lived half its time: it is loaded again at the next start.
     */
    public boolean isStale() {
        return System.currentTimeMillis() - receivedMillis >= expiresMillis / 2;
    }

    /**
     * The URL to which an URL-encoded accommodation code is appended to get its details: the
     * answer's accommodationBaseUrl, else the content server's accommodation page.
     */
    public String getBaseUrl(Context context) {
        return accommodationBaseUrl != null ? accommodationBaseUrl
                : ServerUrls.getBaseUrl(context) + "pagename=am/AM_Snippet_C/AccommodationJSON&code=";
    }

    public Discount getAdultDiscount() {
        for (Discount discount : discounts) {
            if (discount.isAdult()) {
                return discount;
            }
        }
        return null;
    }

    public Discount getChildDiscount() {
        for (Discount discount : discounts) {
            if (discount.isChild()) {
                return discount;
            }
        }
        return null;
    }

    public Discount getInfantDiscount() {
        for (Discount discount : discounts) {
            if (discount.isInfant()) {
                return discount;
            }
        }
        return null;
    }
}
