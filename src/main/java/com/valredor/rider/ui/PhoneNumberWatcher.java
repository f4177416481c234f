package com.valredor.rider.ui;

import android.text.Editable;

/**
 * Formats a phone field as it is typed, e.g. 555-555-0123.
 */
public class PhoneNumberWatcher extends AfterTextWatcher {
  /** Replacing the text calls this again, which then finds nothing to change. */
  @Override
  public void afterTextChanged(Editable s) {
    String formatted = PhoneFormatter.format(s.toString());
    if (!formatted.contentEquals(s)) {
      s.replace(0, s.length(), formatted);
    }
  }
}
