package com.valredor.rider.ui;

/**
 * Keeps a card security code field to digits, at most four (the longest code of any card).
 */
public class SecurityCodeWatcher extends MemberNumberWatcher {
  static final int MAX_LENGTH = 4;

  /** The form is BillingDetails or ModifyPaymentDetails. */
  public SecurityCodeWatcher(BaseRelativeLayout form) {
    super(MAX_LENGTH);
  }
}
