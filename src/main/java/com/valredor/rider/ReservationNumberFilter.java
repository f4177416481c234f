package com.valredor.rider;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters and digits into the reservation number.
 */
public class ReservationNumberFilter implements InputFilter {

    public ReservationNumberFilter(TripLookupActivity activity) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (Character.isLetterOrDigit(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // null keeps the input unchanged
        return kept.length() == end - start ? null : kept;
    }
}
