package com.valredor.rider.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener of a passenger summary's discount spinner. It leaves every key to the spinner,
 * which opens its list; the summary reacts to the choice.
 */
public class DiscountKeyListener implements View.OnKeyListener {
  public DiscountKeyListener(PassengerSummary summary) {
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return false;
  }
}
