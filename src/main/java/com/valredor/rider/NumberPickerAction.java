package com.valredor.rider;

/**
 * Receives the number chosen in Valredor.showNumberPickerDialog.
 */
public interface NumberPickerAction {
    /**
     * Called with the picker's value once "select" has been pressed.
     */
    void onNumberPicked(int number);
}
