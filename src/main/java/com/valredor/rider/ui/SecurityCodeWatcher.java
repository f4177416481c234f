package com.valredor.rider.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card security code field to digits, at most four (the longest code of any card).
 */
public class SecurityCodeWatcher implements TextWatcher {
  static final int MAX_LENGTH = 4;

  /** The form is BillingDetails or ModifyPaymentDetails. */
  public SecurityCodeWatcher(BaseRelativeLayout form) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    String digits = s.toString().replaceAll("\\D", "");
    if (digits.length() > MAX_LENGTH) {
      digits = digits.substring(0, MAX_LENGTH);
    }
    if (!digits.contentEquals(s)) {
      s.replace(0, s.length(), digits);
    }
  }
}
