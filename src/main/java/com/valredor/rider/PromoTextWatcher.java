package com.valredor.rider;

import android.text.Editable;
import android.widget.Button;

import com.valredor.rider.ui.AfterTextWatcher;

/**
 * Enables the promo dialog's OK button only while the entry holds more than blanks.
 */
public class PromoTextWatcher extends AfterTextWatcher {
    private final Button okayButton;

    public PromoTextWatcher(Button okayButton) {
        this.okayButton = okayButton;
    }

    @Override
    public void afterTextChanged(Editable s) {
        okayButton.setEnabled(s.toString().trim().length() > 0);
    }
}
