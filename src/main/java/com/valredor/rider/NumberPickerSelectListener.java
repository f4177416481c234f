package com.valredor.rider;

import android.content.DialogInterface;

import com.elratro.numberpicker.NumberPicker;

/**
 * The "select" button of the number picker dialog: hands the picked value to the action.
 */
public class NumberPickerSelectListener implements DialogInterface.OnClickListener {
    private final NumberPickerAction action;
    private final NumberPicker picker;

    public NumberPickerSelectListener(NumberPickerAction action, NumberPicker picker) {
        this.action = action;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.onNumberPicked(picker.getCurrent());
    }
}
