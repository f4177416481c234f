package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.db.CardType;
import com.valredor.rider.model.CardInfo;

import java.util.Calendar;

/**
 * Lets you edit a payment method.
 *
 */
public class ModifyPaymentDetails extends BaseRelativeLayout {
  /**
   * Set by setPaymentDetails; validate reads it, so that call must come first.
   */
  CardInfo originalPayment;

  public ModifyPaymentDetails(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Validates the view.
   */
  @Override
  public final void validate() throws ValidationException {
    FormHelper vh = getViewHelper();

    // ********* Validate the expire month ***********
    int expireMonth = vh.getRequiredInt(R.id.expire_month, R.string.validate_expire_month_required);

    // ********** Validate the expire year ***************
    int expireYear = vh.getRequiredInt(R.id.expire_year, R.string.validate_expire_year_required);

    // expire keeps today's day and time, with only year and month replaced, so a card whose month
    // is the current one still passes.
    Calendar now = Calendar.getInstance();
    Calendar expire = Calendar.getInstance();

    expire.set(Calendar.YEAR, expireYear);
    // Calendar.MONTH is 0-based, so the expire_month value is taken as 0-11; getCardExpiry adds 1
    // for the same reason.
    expire.set(Calendar.MONTH, expireMonth);

    // If the expire date is before today
    if (now.after(expire)) {
      throw new ValidationException(R.string.validate_card_expired);
    }

    // If the card number is set, validate it.
    if (vh.hasText(R.id.card_number)) {
      String cc = vh.getRequiredText(R.id.card_number, R.string.validate_card_number_required);
      // The card type comes from the original payment, not from the number just entered. A type
      // the card table lacks asks for the security code (as setPaymentDetails shows it) and leaves
      // the number to the same-card check below.
      CardType cardType = (CardType) Valredor.getCreditCardTable().find(originalPayment.cardType.getCode());

      String securityCode = "";

      if (cardType == null || cardType.requiresSecurityCode()) {
        securityCode = vh.getRequiredText(R.id.security_code, R.string.validate_security_code_required);
      }

      if (cardType != null) {
        cardType.validateCard(cc, securityCode);
      }

      // Make sure the new card is the same as the original one
      String expiry = getCardExpiry();
      // Needs at least four characters, or substring throws.
      String lastFour = cc.substring(cc.length() - 4, cc.length());
      // A new number is accepted only if its last four digits and its MMYY expiry both match the
      // original card.
      if (!originalPayment.cardNumber.endsWith(lastFour) || !expiry.equals(originalPayment.expirationDate)) {
        throw new ValidationException(R.string.validate_card_must_be_same_as_original);
      }
    } else {
      // Without a new card number, the expiration date must match the original card
      if (!originalPayment.expirationDate.equals(this.getCardExpiry())) {
        throw new ValidationException(R.string.validate_card_must_be_same_as_original);
      }
    }
  }

  public final void setPaymentDetails(CardInfo p) {
    this.originalPayment = p;

    FormHelper vh = getViewHelper();
    StringBuilder address = new StringBuilder();
    address.append(p.getName()).append("\n");
    address.append(p.billingAddress.toDisplayString());

    vh.setText(R.id.credit_card_info, p.getCardLabel());
    vh.setText(R.id.address, address.toString());

    // Set the month/years that are valid
    BillingFields.populateMonths(vh);
    BillingFields.populateYears(vh);

    // Set the security code field
    CardType ct = (CardType) Valredor.getCreditCardTable().find(p.cardType.getCode());

    // Hide the security code field if the card type doesn't use one
    if (ct != null && !ct.requiresSecurityCode()) {
      vh.hide(R.id.security_code);
    } else {
      // Otherwise watch the security code field for changes
      vh.getEditText(R.id.security_code).addTextChangedListener(new SecurityCodeWatcher(this));
    }
  }

  /**
   * Builds MMYY from the 0-based month and the year string, from index 2 on: month 8 gives "09",
   * month 11 gives "12"; a four-digit year keeps its last two digits.
   */
  public final String getCardExpiry() {
    StringBuilder sb = new StringBuilder();
    FormHelper vh = getViewHelper();

    // Credit card expiration date in the form MMYY
    int month = Integer.parseInt(vh.getSelectedValue(R.id.expire_month));
    String year = vh.getSelectedValue(R.id.expire_year);

    if ((month + 1) < 10) {
      sb.append("0");
    }

    sb.append(month + 1).append(year.substring(2));

    return sb.toString();
  }

  /**
   * Return the card number
   */
  public final String getCardNumber() {
    return getViewHelper().getText(R.id.card_number);
  }

  public final String getSecurityCode() {
    return getViewHelper().getText(R.id.security_code);
  }
}
