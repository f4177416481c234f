package com.valredor.rider.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valredor.rider.R;
import com.valredor.rider.db.Entity;

import java.util.List;

/**
 * Adapter of a HintSpinner. Items are SpinnerOptions, table rows (Entity) or plain strings; each
 * shows its toString().
 */
public class OptionAdapter extends ArrayAdapter<Object> {
  public OptionAdapter(HintSpinner spinner, Context context, List options) {
    super(context, R.layout.spinner_item, options);
    setDropDownViewResource(R.layout.spinner_dropdown);
  }

  /**
   * The value a form reads from an item: a SpinnerOption's value, a row's code, a string itself.
   */
  static String valueOf(Object item) {
    if (item instanceof SpinnerOption) {
      return ((SpinnerOption) item).getValue();
    }
    if (item instanceof Entity) {
      return ((Entity) item).getCode();
    }
    return item == null ? null : item.toString();
  }

  /**
   * Position of the first item with this value, or 0 (the hint or first item) when none has it.
   */
  public final int indexOfValue(String value) {
    return Math.max(FormHelper.indexOfValue(this, value), 0);
  }
}
