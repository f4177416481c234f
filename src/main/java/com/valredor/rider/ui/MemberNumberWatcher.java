package com.valredor.rider.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a rewards member number field to its ten digits.
 */
public class MemberNumberWatcher implements TextWatcher {
  static final int LENGTH = 10;

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    String digits = s.toString().replaceAll("\\D", "");
    if (digits.length() > LENGTH) {
      digits = digits.substring(0, LENGTH);
    }
    if (!digits.contentEquals(s)) {
      s.replace(0, s.length(), digits);
    }
  }
}
