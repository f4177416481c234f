package com.valredor.rider.util;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valredor.rider.model.Reservation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Fills analytics hits with trip data.
 */
public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    /**
     * Labels an event with the journey and counts its options as the value.
     */
    public static void addJourneyInfo(MapBuilder event, String label, int optionCount) {
        event.set(Fields.EVENT_LABEL, label).set(Fields.EVENT_VALUE, String.valueOf(optionCount));
    }

    /**
     * Labels an event with the reservation's tracking id, its value the reservation's.
     */
    public static void addReservationData(MapBuilder event, Reservation reservation) {
        Long value = reservation.getAnalyticsValue();
        event.set(Fields.EVENT_LABEL, toTrackingId(reservation.pnrNumber))
                .set(Fields.EVENT_VALUE, value == null ? null : value.toString());
    }

    /**
     * The reservation number as tracked: trimmed and in capitals.
     */
    public static String toTrackingId(String pnr) {
        return pnr == null ? "Unknown" : pnr.trim().toUpperCase(Locale.US);
    }

    /**
     * A transaction id unique to this purchase of the reservation.
     */
    public static String toTransactionId(String pnr) {
        return toTrackingId(pnr) + "-" + System.currentTimeMillis();
    }

    /**
     * Sends a purchase: the transaction with its total, then one item per journey bought.
     */
    public static void trackPurchase(EasyTracker tracker, String transactionId, String pnr, List<String> items,
                                     String category, BigDecimal total) {
        tracker.send(MapBuilder.createTransaction(transactionId, toTrackingId(pnr),
                total == null ? null : total.doubleValue(), 0d, 0d, "USD").build());
        for (String item : items) {
            tracker.send(MapBuilder.createItem(transactionId, item, item, category, null, 1L, "USD").build());
        }
    }
}
