package com.valredor.rider.ui;

import android.text.Editable;

import java.util.Locale;

/**
 * Formats a zip or postal code field. US codes keep up to nine digits, with a dash after the
 * fifth ("123456789" gives "12345-6789"); other postal codes are upper-cased.
 */
public class ZipCodeWatcher extends AfterTextWatcher {
  private boolean alphanumeric;

  /** True for countries whose postal codes have letters. */
  public final void setAlphanumeric(boolean alphanumeric) {
    this.alphanumeric = alphanumeric;
  }

  @Override
  public void afterTextChanged(Editable s) {
    String formatted;
    if (alphanumeric) {
      formatted = s.toString().toUpperCase(Locale.US);
    } else {
      String digits = s.toString().replaceAll("\\D", "");
      if (digits.length() > 9) {
        digits = digits.substring(0, 9);
      }
      formatted = digits.length() > 5 ? digits.substring(0, 5) + "-" + digits.substring(5) : digits;
    }
    if (!formatted.contentEquals(s)) {
      s.replace(0, s.length(), formatted);
    }
  }
}
