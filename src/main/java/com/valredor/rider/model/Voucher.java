/*
 * Reads a refund voucher's number and amount from the server answer and shows them as one line of
 * text.
 */
package com.valredor.rider.model;

import com.valredor.rider.Valredor;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * eVoucher issued for a refund: {"number", "amount"}.
 */
public class Voucher implements Serializable {
    private String number;
    private BigDecimal amount;

    public Voucher(JsonPayload json) {
        number = json.getString("number");
        amount = json.getBigDecimal("amount");
    }

    /**
     * e.g. "eVoucher 1234-5678: $50.00".
     */
    @Override
    public String toString() {
        // The amount keeps its BigDecimal precision until formatCurrency renders it.
        return "eVoucher " + number + ": " + Valredor.formatCurrency(amount);
    }
}
