package com.valredor.rider.ui;

import android.text.TextWatcher;

/**
 * A text watcher that acts only in afterTextChanged; the calls before it do nothing.
 */
public abstract class AfterTextWatcher implements TextWatcher {
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
