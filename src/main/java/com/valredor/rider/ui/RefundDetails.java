/*
 * Shows one sentence about a cancel quote's refund in a text view that bind creates on its first
 * call and inserts as the layout's first child. describe picks the sentence by checking
 * refundability, then credit only, then voucher only.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valredor.rider.model.Booking;

/**
 * Tells how a cancel quote's refund is paid: to the card, as an eVoucher, either, or not at all.
 */
public class RefundDetails extends BaseLinearLayout {
  private TextView text;

  public RefundDetails(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void bind(Booking quote) {
    // Later binds reuse this view instead of adding another.
    if (text == null) {
      text = new RobotoTextView(getContext());
      addView(text, 0);
    }
    text.setText(describe(quote));
  }

  static String describe(Booking quote) {
    if (!quote.isRefundable()) {
      return "This reservation is not refundable.";
    }
    if (quote.isCreditOnly()) {
      return "Your refund will be credited to the card used for the purchase.";
    }
    if (quote.isVoucherOnly()) {
      return "Your refund will be issued as an eVoucher.";
    }
    return "Choose whether your refund is credited to your card or issued as an eVoucher.";
  }
}
