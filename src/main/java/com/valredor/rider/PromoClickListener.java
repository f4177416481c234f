package com.valredor.rider;

import android.app.AlertDialog;
import android.view.View;

import com.valredor.rider.ui.RobotoEditText;
import com.valredor.rider.ui.RobotoTextView;

/**
 * OK button of the promo code dialog. An unchanged code only closes the dialog; a new one is set
 * on the itinerary and the fare is looked up again, which reports a rejected code (LowFareFailed).
 */
public class PromoClickListener implements View.OnClickListener {
    private final RobotoEditText textEntry;
    private final String currentPromoCode;
    private final ItineraryActivity activity;
    private final AlertDialog promoDialog;

    public PromoClickListener(RobotoEditText textEntry, RobotoTextView promoText, String currentPromoCode,
                              ItineraryActivity activity, AlertDialog promoDialog) {
        this.textEntry = textEntry;
        this.currentPromoCode = currentPromoCode;
        this.activity = activity;
        this.promoDialog = promoDialog;
    }

    @Override
    public void onClick(View v) {
        String code = textEntry.getText().toString().trim();
        promoDialog.dismiss();
        if (!code.equals(currentPromoCode)) {
            Valredor.getItinerary().setPromoCode(code);
            activity.lookupLowFare();
        }
    }
}
