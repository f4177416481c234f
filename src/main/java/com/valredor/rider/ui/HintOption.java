package com.valredor.rider.ui;

/**
 * The hint at the top of a HintSpinner. Its value is null, so a form reads "nothing selected".
 */
public class HintOption extends SpinnerOption {
  public HintOption(HintSpinner spinner, String hintText) {
    super(hintText, null);
  }
}
