package com.valredor.rider.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Money and rules of a booking. Mostly the quote for cancelling or changing a reservation: what
 * was paid, what is kept, and how the rest may be refunded (to the card as a credit refund, as an
 * eVoucher, or both). The same block also serves a reservation's fare summary, its info and
 * details (cancellable, changeable) and each refund option of a quote.
 *
 * JSON keys read (amounts are decimal strings, missing ones count as zero): originalAmount,
 * completedTravelAmount, forfeitAmount, nonRefundableFee, netAmount, exchangeValue,
 * refundableAmount, nonRefundableAmount, total, fee, creditAmount, voucherAmount; split,
 * cancellable, changeable (booleans); creditRefund {total, fee} (refund to the card, absent when
 * not offered); voucherRefund {creditAmount, voucherAmount, split} (refund as an eVoucher, absent
 * when not offered; split when part of it still goes to the card).
 */
public class Booking implements Serializable {
    /** the reservation may be cancelled */
    public boolean cancellable;
    /** the reservation's journeys may be changed */
    public boolean changeable;
    private BigDecimal originalAmount;
    private BigDecimal completedTravelAmount;
    private BigDecimal forfeitAmount;
    private BigDecimal nonRefundableFee;
    private BigDecimal netAmount;
    private BigDecimal exchangeValue;
    private BigDecimal refundableAmount;
    private BigDecimal nonRefundableAmount;
    private BigDecimal total;
    private BigDecimal fee;
    private BigDecimal creditAmount;
    private BigDecimal voucherAmount;
    private boolean split;
    private Booking creditRefund;
    private Booking voucherRefund;
    /** the refund chosen: true for the eVoucher, false for the card */
    private boolean voucherChosen;
    private DeliveryOption deliveryOption;

    public Booking(JsonPayload json) {
        cancellable = json.getBoolean("cancellable", false);
        changeable = json.getBoolean("changeable", false);
        originalAmount = amount(json, "originalAmount");
        completedTravelAmount = amount(json, "completedTravelAmount");
        forfeitAmount = amount(json, "forfeitAmount");
        nonRefundableFee = amount(json, "nonRefundableFee");
        netAmount = amount(json, "netAmount");
        exchangeValue = amount(json, "exchangeValue");
        refundableAmount = amount(json, "refundableAmount");
        nonRefundableAmount = amount(json, "nonRefundableAmount");
        total = amount(json, "total");
        fee = amount(json, "fee");
        creditAmount = amount(json, "creditAmount");
        voucherAmount = amount(json, "voucherAmount");
        split = json.getBoolean("split", false);
        JsonPayload item = json.getJsonObject("creditRefund");
        creditRefund = item == null ? null : new Booking(item);
        item = json.getJsonObject("voucherRefund");
        voucherRefund = item == null ? null : new Booking(item);
    }

    private static BigDecimal amount(JsonPayload json, String key) {
        BigDecimal value = json.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public BigDecimal getCompletedTravelAmount() {
        return completedTravelAmount;
    }

    public BigDecimal getForfeitAmount() {
        return forfeitAmount;
    }

    public BigDecimal getNonRefundableFee() {
        return nonRefundableFee;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public BigDecimal getExchangeValue() {
        return exchangeValue;
    }

    public BigDecimal getRefundableAmount() {
        return refundableAmount;
    }

    public BigDecimal getNonRefundableAmount() {
        return nonRefundableAmount;
    }

    /**
     * The total of the block: the fare of a summary, the amount a credit refund returns.
     */
    public BigDecimal getTotal() {
        return total;
    }

    /**
     * The fee a credit refund keeps.
     */
    public BigDecimal getFee() {
        return fee;
    }

    /**
     * Of a voucher refund: what still goes to the card (the whole refund when not split).
     */
    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    /**
     * Of a voucher refund: what becomes an eVoucher.
     */
    public BigDecimal getVoucherAmount() {
        return voucherAmount;
    }

    public boolean isSplit() {
        return split;
    }

    /**
     * The refund to the card, or null when it is not offered.
     */
    public Booking getCreditRefund() {
        return creditRefund;
    }

    /**
     * The refund as an eVoucher, or null when it is not offered.
     */
    public Booking getVoucherRefund() {
        return voucherRefund;
    }

    public boolean hasCreditRefund() {
        return creditRefund != null;
    }

    public boolean isVoucherEligible() {
        return voucherRefund != null;
    }

    /**
     * The card is the only refund offered, so there is nothing to choose.
     */
    public boolean isCreditOnly() {
        return hasCreditRefund() && !isVoucherEligible();
    }

    /**
     * The eVoucher is the only refund offered, so there is nothing to choose.
     */
    public boolean isVoucherOnly() {
        return isVoucherEligible() && !hasCreditRefund();
    }

    /**
     * Money comes back, so a refund is chosen instead of a payment made.
     */
    public boolean isRefundable() {
        return hasCreditRefund() || isVoucherEligible();
    }

    /**
     * The quote tells refundable from non-refundable amounts.
     */
    public boolean hasRefundBreakdown() {
        return refundableAmount.signum() != 0 || nonRefundableAmount.signum() != 0;
    }

    /**
     * With a choice the card column keeps its "To credit card" heading; alone it is named.
     */
    public boolean usesDefaultCreditHeader() {
        return !isCreditOnly();
    }

    /**
     * A lone eVoucher column is named instead of headed "As eVoucher".
     */
    public boolean showsVoucherHeader() {
        return isVoucherOnly();
    }

    /**
     * The plan the refund choice is recorded on: the quote itself.
     */
    public Booking getRefundPlan() {
        return this;
    }

    /**
     * Records the refund chosen: true for the eVoucher, false for the card.
     */
    public void setRefundChoice(boolean voucher) {
        voucherChosen = voucher;
    }

    public void setDeliveryOption(DeliveryOption option) {
        deliveryOption = option;
    }

    /**
     * The quote as accepted, sent as "paymentSummary" of a change: {"originalAmount",
     * "netAmount", "exchangeValue", "refundableAmount", "nonRefundableAmount", "refundOption"
     * ("VOUCHER" or "CREDIT", only when refundable), "ticketDeliveryOption" {DeliveryOption}}.
     */
    public JsonPayload toPayload() {
        JsonPayload payload = new JsonPayload().put("originalAmount", originalAmount).put("netAmount", netAmount)
            .put("exchangeValue", exchangeValue).put("refundableAmount", refundableAmount)
            .put("nonRefundableAmount", nonRefundableAmount);
        if (isRefundable()) {
            payload.putString("refundOption", voucherChosen ? "VOUCHER" : "CREDIT");
        }
        if (deliveryOption != null) {
            payload.putObject("ticketDeliveryOption", deliveryOption.toJson());
        }
        return payload;
    }
}
