package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.valredor.rider.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A hint spinner is a spinner that displays hint text as the first item.
 * You can then populate the options, then select a value (optionally).
 */
public class HintSpinner extends Spinner {
  public HintSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Needs an OptionAdapter set by setOptions or setOptionsWithHint first, or the cast fails.
   */
  public final void selectValue(String value) {
    setSelection(((OptionAdapter)getAdapter()).indexOfValue(value));
  }

  /**
   * Sets the options for the notification time spinners
   */
  public final void populateNotificationTimes() {
    String[] descriptions = getResources().getStringArray(R.array.notification_times);
    String[] values = getResources().getStringArray(R.array.notification_time_values);
    List<SpinnerOption> options = new ArrayList<SpinnerOption>();
    // Both arrays are paired by index, so values needs at least as many entries as descriptions;
    // any extra values are ignored.
    for (int i = 0; i < descriptions.length; i++) {
      options.add(new SpinnerOption(descriptions[i], values[i]));
    }
    setOptionsWithHint(R.string.optional, options, true);
  }

  public final void setOptions(List options) {
    setAdapter(new OptionAdapter(this, getContext(), options));
  }

  /**
   * Sets the options. This automatically wraps them in the correct view instances.
   *
   * @param hint A resource id of the hint text to display.
   * @param options The options to set.
   * @param appendSelectable If true, the hint text is inserted as the first option.
   */
  public final void setOptionsWithHint(int hint, List options, boolean appendSelectable) {
    // The hint goes into the caller's list at index 0, so the list must be modifiable, and passing
    // the same list twice adds two hints.
    if (appendSelectable) {
      options.add(0, new HintOption(this, getResources().getString(hint)));
    }
    setAdapter(new OptionAdapter(this, getContext(), options));
  }
}
