package com.valredor.rider.ui;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.db.Country;

/**
 * Sets an address form's zip field up for the chosen country: US zip codes take digits, other
 * postal codes take text. Countries without postal codes keep the field as it is.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
  private final AddressForm form;

  public SpinnerSelectListener(AddressForm form) {
    this.form = form;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    Object item = parent.getItemAtPosition(position);
    if (item instanceof Country && ((Country) item).hasPostalCode()) {
      boolean us = "US".equals(((Country) item).getCode());
      TextView zipcode = form.getViewHelper().getTextView(R.id.zipcode);
      zipcode.setHint(us ? R.string.zipcode : R.string.postal_code);
      form.zipWatcher.setAlphanumeric(!us);
      zipcode.setInputType(us ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
