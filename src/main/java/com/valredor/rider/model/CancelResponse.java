package com.valredor.rider.model;

import java.util.ArrayList;
import java.util.List;

/**
 * CancelCancelReservation answer: {"pnrNumber", "cancelCode", "vouchers" [Voucher] (the
 * eVouchers the refund was paid in)}.
 */
public class CancelResponse {
    public String pnrNumber;
    public String cancelCode;
    public List<Voucher> vouchers = new ArrayList<Voucher>();

    public CancelResponse(JsonPayload json) {
        pnrNumber = json.getString("pnrNumber");
        cancelCode = json.getString("cancelCode");
        for (JsonPayload voucher : json.getJsonArray("vouchers")) {
            vouchers.add(new Voucher(voucher));
        }
    }
}
