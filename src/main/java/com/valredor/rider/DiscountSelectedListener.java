package com.valredor.rider;

import android.view.View;
import android.widget.AdapterView;

import com.valredor.rider.ui.SpinnerOption;

/**
 * Passenger type of the passenger details: a new discount is applied to the passenger and its
 * input fields are rebuilt.
 */
public class DiscountSelectedListener implements AdapterView.OnItemSelectedListener {
    private final PassengerDetailsActivity activity;

    public DiscountSelectedListener(PassengerDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String code = ((SpinnerOption) parent.getItemAtPosition(position)).getValue();
        // The hint, or the discount the passenger already has, changes nothing.
        if (code == null || code.equals(activity.passenger.getDiscount().code)) {
            return;
        }
        activity.passenger.changeDiscount(code);
        activity.buildDiscountFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
