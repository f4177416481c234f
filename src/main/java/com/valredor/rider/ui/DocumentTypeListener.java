package com.valredor.rider.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valredor.rider.R;
import com.valredor.rider.db.DocumentType;

/**
 * Shows the state, country of issue, number and expiration fields that the chosen document type
 * requires, and hides the others (all of them while no type is chosen).
 */
public class DocumentTypeListener implements AdapterView.OnItemSelectedListener {
  private final PassengerDocumentForm form;

  public DocumentTypeListener(PassengerDocumentForm form) {
    this.form = form;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    DocumentType type = form.getDocumentType();
    FormHelper h = form.getViewHelper();
    h.setFlag(R.id.state_spinner, type != null && type.requiresState);
    h.setFlag(R.id.country_spinner, type != null && type.requiresCountry);
    h.setFlag(R.id.id_number, type != null && type.requiresNumber);
    h.setFlag(R.id.id_expiration_date, type != null && type.requiresExpiration);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
