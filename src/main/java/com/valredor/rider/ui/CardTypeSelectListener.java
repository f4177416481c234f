/*
 * Reacts to the card type spinner by showing or hiding the security code field through the billing
 * form's helper.
 */
package com.valredor.rider.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valredor.rider.R;
import com.valredor.rider.db.CardType;

/**
 * Shows the security code field only for card types that have one; the hint keeps it shown.
 */
public class CardTypeSelectListener implements AdapterView.OnItemSelectedListener {
  private final BillingDetails details;

  public CardTypeSelectListener(BillingDetails details) {
    this.details = details;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    Object item = parent.getItemAtPosition(position);
    // Items that are not a CardType, such as the hint row, count as having a code.
    boolean hasCode = !(item instanceof CardType) || ((CardType) item).hasSecurityCode();
    FormHelper h = details.getViewHelper();
    // The field is emptied when hidden, so no stale code is kept for a card without one.
    if (!hasCode) {
      h.setText(R.id.security_code, "");
    }
    h.setFlag(R.id.security_code, hasCode);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
