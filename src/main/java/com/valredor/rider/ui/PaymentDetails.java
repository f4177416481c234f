/*
 * Fills a payment summary layout in one of two ways: with an e-voucher total or with the card used
 * for a past payment. Each way also sets a spoken content description for the whole view.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.CardInfo;

import java.math.BigDecimal;

/**
 * Shows how an itinerary was paid for.
 *
 */
public class PaymentDetails extends BaseRelativeLayout {
  public PaymentDetails(Context context) {
    super(context);
  }

  public PaymentDetails(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PaymentDetails(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Fixed labels replace the card fields, and the same formatted total goes into both the amount
   * field and the description.
   */
  public final void setVoucherAmount(BigDecimal voucherTotal) {
    FormHelper vh = getViewHelper();
    vh.setText(R.id.payment_type, "VALREDOR eVOUCHERS");
    vh.setText(R.id.name, "Amount");
    vh.setText(R.id.payment_amount, Valredor.formatCurrency(voucherTotal));
    vh.setText(R.id.payment_comments, getContext().getString(R.string.voucher_change_notice));

    // Prepare the content description
    String priceString = Valredor.formatCurrency(voucherTotal);
    StringBuilder sb = new StringBuilder();
    sb.append("Valredor e-Vouchers were charged ").append(priceString).append(".");
    sb.append("Tickets purchased using e-Vouchers can not be changed in this application. Please visit Valredor.com to change this reservation.");
    this.setContentDescription(sb.toString());
  }

  public final void setPayment(CardInfo previousPayment, BigDecimal totalPrice) {
    // Without a previous payment the whole view is hidden, and none of its fields are set.
    if (previousPayment == null) {
      this.setVisibility(View.GONE);
    } else {
      FormHelper vh = getViewHelper();

      vh.setText(R.id.name, previousPayment.getName());
      vh.setText(R.id.payment_amount, Valredor.formatCurrency(totalPrice));
      vh.setText(R.id.payment_type, previousPayment.getCardLabel().toUpperCase());

      // Prepare the content description
      String priceString = Valredor.formatCurrency(totalPrice);
      StringBuilder sb = new StringBuilder();
      // The card number must have at least four characters. replace("", " ") puts a space before,
      // between and after each character, so a number ending "1234" gives " 1 2 3 4 ".
      sb.append(previousPayment.cardType.getName()).append(" ").append(previousPayment.cardNumber.substring(previousPayment.cardNumber.length() - 4).replace("", " "));
      sb.append(". ").append(previousPayment.getName()).append(" was charged ").append(priceString);

      this.setContentDescription(sb.toString());
    }
  }
}
