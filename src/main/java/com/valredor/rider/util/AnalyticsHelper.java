package com.valredor.rider.util;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valredor.rider.model.Reservation;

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
     * Sends a purchase: one event for the transaction and one per item, all with the transaction
     * id as label.
     */
    public static void trackPurchase(EasyTracker tracker, String transactionId, String pnr, List<?> items,
                                     String category, Object total) {
        tracker.send(MapBuilder.createEvent(category, "transaction", transactionId, null)
                .set(Fields.customDimension(1), toTrackingId(pnr))
                .set(Fields.customDimension(2), String.valueOf(total)).build());
        for (Object item : items) {
            tracker.send(MapBuilder.createEvent(category, "item", transactionId, null)
                    .set(Fields.customDimension(2), String.valueOf(item)).build());
        }
    }
}
