package com.valredor.rider;

import android.text.Editable;

import com.valredor.rider.ui.AfterTextWatcher;

/**
 * Enables the trip lookup's find button once a six-character reservation number and an e-mail
 * address or phone number are entered. Called with null to check the prefilled form.
 */
public class LookupFormWatcher extends AfterTextWatcher {
    private final TripLookupActivity activity;

    public LookupFormWatcher(TripLookupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean complete = activity.reservationNumberField.getText().length() == 6
                && (activity.emailField.getText().length() > 0 || activity.phoneField.getText().length() > 0);
        activity.findTripButton.setEnabled(complete);
    }
}
