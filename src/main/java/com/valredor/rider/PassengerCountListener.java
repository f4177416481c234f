package com.valredor.rider;

/**
 * Told by a PassengerPicker whenever its count is set.
 */
public interface PassengerCountListener {
    void onCountChanged();
}
