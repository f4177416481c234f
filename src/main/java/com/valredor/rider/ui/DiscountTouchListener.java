package com.valredor.rider.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a passenger summary's discount spinner. It leaves every touch to the
 * spinner, which opens its list; the summary reacts to the choice.
 */
public class DiscountTouchListener implements View.OnTouchListener {
  public DiscountTouchListener(PassengerSummary summary) {
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return false;
  }
}
