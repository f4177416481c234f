package com.valredor.rider;

import android.content.Intent;
import android.view.View;

/**
 * Payment button of a trip change: on to paying for the quoted change.
 */
public class SelectQuoteClickListener implements View.OnClickListener {
    private final ModifyItineraryActivity activity;

    public SelectQuoteClickListener(ModifyItineraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, ModifyPaymentActivity.class));
    }
}
