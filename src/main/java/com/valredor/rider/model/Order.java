package com.valredor.rider.model;

import java.math.BigDecimal;

/**
 * What the price summary shows of a purchase or change: the journeys, the delivery option and
 * the totals, with the original booking of a change.
 */
public interface Order {
    Journey getDepartureJourney();

    Journey getReturnJourney();

    DeliveryOption getDeliveryOption();

    /**
     * The quote of the booking being changed, or null for a new purchase.
     */
    Booking getOriginalBooking();

    int getInfantCount();

    /**
     * What is charged in the end.
     */
    BigDecimal getFinalTotal();

    /**
     * Price of the new journeys of a change, part of it paid with the exchanged booking's value.
     */
    BigDecimal getNewPurchaseAmount(BigDecimal exchangeValue);

    boolean isDepartureUpdated();

    boolean isReturnUpdated();

    /**
     * True while there is no total to show.
     */
    boolean isTotalHidden();
}
