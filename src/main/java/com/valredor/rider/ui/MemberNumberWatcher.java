package com.valredor.rider.ui;

import android.text.Editable;

/**
 * Keeps a rewards member number field to its ten digits; SecurityCodeWatcher keeps another
 * length.
 */
public class MemberNumberWatcher extends AfterTextWatcher {
  static final int LENGTH = 10;

  /** the most digits the field keeps */
  private final int length;

  public MemberNumberWatcher() {
    this(LENGTH);
  }

  MemberNumberWatcher(int length) {
    this.length = length;
  }

  @Override
  public void afterTextChanged(Editable s) {
    String digits = s.toString().replaceAll("\\D", "");
    if (digits.length() > length) {
      digits = digits.substring(0, length);
    }
    if (!digits.contentEquals(s)) {
      s.replace(0, s.length(), digits);
    }
  }
}
