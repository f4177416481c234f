package com.valredor.rider;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the promo dialog's OK button only while the entry holds more than blanks.
 */
public class PromoTextWatcher implements TextWatcher {
    private final Button okayButton;

    public PromoTextWatcher(Button okayButton) {
        this.okayButton = okayButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        okayButton.setEnabled(s.toString().trim().length() > 0);
    }
}
