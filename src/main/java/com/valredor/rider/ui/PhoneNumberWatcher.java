package com.valredor.rider.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a phone field as it is typed, e.g. 555-555-0123.
 */
public class PhoneNumberWatcher implements TextWatcher {
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /** Replacing the text calls this again, which then finds nothing to change. */
  @Override
  public void afterTextChanged(Editable s) {
    String formatted = PhoneFormatter.format(s.toString());
    if (!formatted.contentEquals(s)) {
      s.replace(0, s.length(), formatted);
    }
  }
}
