package com.valredor.rider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.valredor.rider.util.DateUtils;

import java.util.Calendar;

/**
 * Date dialog for a date field. The host activity receives the date; the picker's tag holds the
 * field's view id, so the host can tell its fields apart.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * @param initial    date shown first, in milliseconds
     * @param minDate    earliest date allowed, or 0 for none
     * @param maxDate    latest date allowed, or 0 for none
     * @param fieldViewId id of the field the date is for
     */
    public static DatePickerFragment newInstance(long initial, long minDate, long maxDate, int fieldViewId) {
        Bundle args = new Bundle();
        args.putLong("date", initial);
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        args.putInt("fieldViewId", fieldViewId);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(args.getLong("date"));

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getActivity(),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (args.getLong("minDate") != 0) {
            // The picker counts whole days, and a minimum later in the day than the date shown
            // is refused, so the minimum is its day's midnight.
            Calendar min = Calendar.getInstance();
            min.setTimeInMillis(args.getLong("minDate"));
            DateUtils.clearTime(min);
            picker.setMinDate(min.getTimeInMillis());
        }
        if (args.getLong("maxDate") != 0) {
            picker.setMaxDate(args.getLong("maxDate"));
        }
        picker.setTag(Integer.valueOf(args.getInt("fieldViewId")));
        return dialog;
    }
}
