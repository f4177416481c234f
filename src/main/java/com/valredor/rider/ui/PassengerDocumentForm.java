/*
 * Collects a passenger's travel document details through five hint spinners and text fields:
 * document type, state, country of issue, citizenship and gender. onFinishInflate fills the
 * spinners from lookup tables. fillDocument copies an existing passenger into the fields, and
 * validate checks the entries against the rules of the chosen DocumentType. The getters turn the
 * current selections back into table objects for the caller.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.DocumentType;
import com.valredor.rider.db.State;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.TravelDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PassengerDocumentForm extends BaseLinearLayout {

  public PassengerDocumentForm(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Runs after the layout's children are inflated, so the spinners can be found. Each one gets its
   * hint as the first option ahead of the real options.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    FormHelper vh = getViewHelper();

    HintSpinner docTypeSpinner = vh.getSpinner(R.id.document_type_spinner);
    docTypeSpinner.setOptionsWithHint(R.string.id_document, Valredor.getDocumentTypeTable().getDocumentOptions(), true);

    // Selection changes of the document type spinner go to this listener, including the selection
    // made in fillDocument.
    docTypeSpinner.setOnItemSelectedListener(new DocumentTypeListener(this));

    HintSpinner stateSpinner = vh.getSpinner(R.id.state_spinner);
    stateSpinner.setOptionsWithHint(R.string.state, Valredor.getLookupTable().getOptions(), true);

    HintSpinner countrySpinner = vh.getSpinner(R.id.country_spinner);
    // Country of issue and citizenship are both filled from the same entity store options.
    countrySpinner.setOptionsWithHint(R.string.country_of_issue, Valredor.getEntityStore().getOptions(), true);

    HintSpinner citizenshipSpinner = vh.getSpinner(R.id.citizenship_spinner);
    citizenshipSpinner.setOptionsWithHint(R.string.citizenship, Valredor.getEntityStore().getOptions(), true);

    HintSpinner genderSpinner = vh.getSpinner(R.id.gender_spinner);
    List<SpinnerOption> options = new ArrayList<SpinnerOption>();
    // Gender values are the codes "M" and "F"; fillDocument selects by p.getGender(), so stored
    // genders must use these codes.
    options.add(new SpinnerOption("Male", "M"));
    options.add(new SpinnerOption("Female", "F"));
    genderSpinner.setOptionsWithHint(R.string.gender, options, true);
  }

  /**
   * Copies the passenger and their document into the form. Dates are shown only when present, so a
   * null date leaves the field as it was.
   */
  public final void fillDocument(Passenger p) {
    FormHelper vh = getViewHelper();
    TravelDocument doc = p.getDocument();

    vh.setSpinnerValue(R.id.state_spinner, doc.state);
    vh.setSpinnerValue(R.id.country_spinner, doc.countryOfIssue);
    vh.setSpinnerValue(R.id.citizenship_spinner, doc.citizenship);
    vh.setSpinnerValue(R.id.gender_spinner, p.getGender());
    vh.setText(R.id.id_number, doc.number);

    if (doc.expirationDate != null) {
      // Uses the same MM/dd/yyyy pattern that getIdExpiration parses, so a filled date reads back
      // to the same day.
      vh.setText(R.id.id_expiration_date, DateFormat.format("MM/dd/yyyy", doc.expirationDate).toString());
    }

    if (p.getDateOfBirth() != null) {
      vh.setText(R.id.dob, DateFormat.format("MM/dd/yyyy", p.getDateOfBirth()).toString());
    }

    // The document type is chosen after the other fields, and its selection goes to
    // DocumentTypeListener.
    vh.setSpinnerValue(R.id.document_type_spinner, doc.documentType);
  }

  /**
   * Validates the form.
   */
  @Override
  public final void validate() throws ValidationException {
    // Checks run in a fixed order, and the first failure throws: date of birth, gender,
    // citizenship, document type, the fields that type requires, then the allowed citizenship and
    // issuing country lists. A null selected value is treated as nothing chosen.
    FormHelper vh = getViewHelper();

    // check the date of birth first
    String dob = vh.getInputText(R.id.dob);
    if (dob.length() == 0) {
      throw new ValidationException(R.string.validate_dob_required);
    }

    // Make sure gender is selected
    if (vh.getSelectedValue(R.id.gender_spinner) == null) {
      throw new ValidationException(R.string.validate_gender_required);
    }

    // Citizenship must be selected
    String citizenshipCode = vh.getSelectedValue(R.id.citizenship_spinner);
    // Citizenship is accepted only if its code resolves to a Country. The Country is kept for the
    // name in the message further down.
    Country citizenCountry = (Country)Valredor.getEntityStore().find(citizenshipCode);

    if (citizenCountry == null) {
      throw new ValidationException(R.string.validate_citizenship_required);
    }

    String documentTypeSelected = vh.getSelectedValue(R.id.document_type_spinner);

    if (documentTypeSelected == null) {
      throw new ValidationException(R.string.validate_id_document_required);
    }

    // Each requiresX flag on the type decides whether the matching field must be filled.
    DocumentType dt = (DocumentType) Valredor.getDocumentTypeTable().find(documentTypeSelected);

    if (dt.requiresState) {
      if (vh.getSelectedValue(R.id.state_spinner) == null) {
        throw new ValidationException(R.string.validate_missing_state);
      }
    }

    if (dt.requiresCountry && vh.getSelectedValue(R.id.country_spinner) == null) {
      throw new ValidationException(R.string.validate_missing_country_of_issue);
    }

    if (dt.requiresNumber && vh.getInputText(R.id.id_number).length() == 0) {
      throw new ValidationException(R.string.validate_id_document_number_required);
    }

    if (dt.requiresExpiration && vh.getInputText(R.id.id_expiration_date).length() == 0) {
      throw new ValidationException(R.string.validate_expiration_required);
    }

    // Validate that the citizenship is valid for this document type
    if (dt.validCitizenships.length > 0) {
      boolean valid = false;

      for (String validCountry : dt.validCitizenships) {
        if (validCountry.equals(citizenshipCode)) {
          valid = true;
          break;
        }
      }

      if (!valid) {
        // This message is built from country and type names, not from a string resource.
        throw new ValidationException("Citizenship of " + citizenCountry.getName() + " is not valid for " + dt.getName());
      }
    }

    // Validate that the country of issue is valid for this document type
    String coi = vh.getSelectedValue(R.id.country_spinner);
    // An empty list means any country of issue is allowed. Without a selected country (the type
    // asks for none, so its field is hidden) there is nothing to check.
    if (coi != null && dt.validIssuingCountries.length > 0) {
      boolean valid = false;

      for (String validCountry : dt.validIssuingCountries) {
        if (validCountry.equals(coi)) {
          valid = true;
          break;
        }
      }

      if (!valid) {
        Country cc = (Country)Valredor.getEntityStore().find(coi);
        throw new ValidationException(cc.getName() + " is not a valid country of issue for " + dt.getName());
      }
    }
  }

  public final DocumentType getDocumentType() {
    // The type is resolved from the selected value through the document type table; the form keeps
    // no state of its own.
    String type = getViewHelper().getSelectedValue(R.id.document_type_spinner);
    return (DocumentType) Valredor.getDocumentTypeTable().find(type);
  }

  public final Country getCitizenship() {
    String countryCode = getViewHelper().getSelectedValue(R.id.citizenship_spinner);
    return (Country)Valredor.getEntityStore().find(countryCode);
  }

  /**
   * The expiration date as entered (MM/dd/yyyy), or null when it is empty or not a date.
   */
  public final Calendar getIdExpiration() {
    try {
      // A new SimpleDateFormat is lenient by default, so an out-of-range value such as a month of
      // 13 rolls forward to a later date instead of throwing.
      Calendar expiration = Calendar.getInstance();
      expiration.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(getViewHelper().getText(R.id.id_expiration_date)));
      return expiration;
    } catch (ParseException e) {
      return null;
    }
  }

  public final Country getCountryOfIssue() {
    String countryCode = getViewHelper().getSelectedValue(R.id.country_spinner);
    return (Country)Valredor.getEntityStore().find(countryCode);
  }

  public final State getState() {
    String stateKey = getViewHelper().getSelectedValue(R.id.state_spinner);
    return (State)Valredor.getLookupTable().find(stateKey);

  }
}
