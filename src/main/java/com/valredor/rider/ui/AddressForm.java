/*
 * Edits a postal address. Callers fill the country and state spinners, push an existing address in
 * with setAddress, call validate, then read the values back with getAddress. All field access goes
 * through the FormHelper shared from the base layout. setAddress also sets the zip box's hint,
 * keyboard type and the ZipCodeWatcher's alphanumeric setting by country. validate checks required
 * text first, then zip or postal format for US and CA, then the country, and for those two
 * countries whether the chosen state belongs to it.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.State;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.model.Address;
import com.valredor.rider.util.DateFormatter;

import java.util.List;

public class AddressForm extends BaseRelativeLayout {

	/**
	 * Created in onFinishInflate, and setAddress dereferences it, so setAddress must not run
	 * before inflation has finished.
	 */
	ZipCodeWatcher zipWatcher;

    public AddressForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FormHelper h = getViewHelper();
        zipWatcher = new ZipCodeWatcher();
        h.getEditText(R.id.zipcode).addTextChangedListener(zipWatcher);
    }
    
    public final void setCountries(List<Country> countries) {
        HintSpinner countrySpinner = getViewHelper().getSpinner(R.id.country_spinner);
        countrySpinner.setOptions(countries);
        countrySpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
    }
    
    public final void setStates(List<State> states) {
        HintSpinner stateSpinner = getViewHelper().getSpinner(R.id.state_spinner);
        // Unlike the country list, the state list gets a hint entry taken from R.string.state.
        stateSpinner.setOptionsWithHint(R.string.state, states, true);
    }
    
    public final void lockNameFields() {
        FormHelper h = getViewHelper();
        h.setFlag(R.id.first_name, true);
        h.setFlag(R.id.last_name, true);
    }
    
    /**
     * A null address leaves every field as it was. A null country, or one without postal codes,
     * keeps the zip box's previous hint and input type, but the zip text is still overwritten.
     */
    public final void setAddress(Address address) {
        FormHelper h = getViewHelper();
        if (address != null) {
            h.setText(R.id.first_name, DateFormatter.clean(address.firstName));
            h.setText(R.id.last_name, DateFormatter.clean(address.lastName));
            h.setText(R.id.street_address_1, DateFormatter.clean(address.street1));
            h.setText(R.id.street_address_2, DateFormatter.clean(address.street2));
            h.setText(R.id.city, DateFormatter.clean(address.city));
            h.setValue(R.id.state_spinner, address.state);
            h.setValue(R.id.country_spinner, address.country);
            if (address.country != null && address.country.hasPostalCode()) {
                TextView zipcodeView = h.getTextView(R.id.zipcode);
                // US gets the zip hint, a phone-style keypad and alphanumeric off. Any other
                // postal-code country, CA for example, gets the postal-code hint, a text keyboard
                // and alphanumeric on.
                if ("US".equals(address.country.getCode())) {
                    zipcodeView.setHint(R.string.zipcode);
                    zipWatcher.setAlphanumeric(false);
                    zipcodeView.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    zipcodeView.setHint(R.string.postal_code);
                    zipWatcher.setAlphanumeric(true);
                    zipcodeView.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            h.setText(R.id.zipcode, address.zipcode);
        }
    }

	@Override
	public final void validate() throws ValidationException {
		FormHelper h = getViewHelper();
		
		if (h.hasField(R.id.first_name)) {
			h.requireText(R.id.first_name, R.string.validate_first_name_required);
			h.requireText(R.id.last_name, R.string.validate_last_name_required);
		}
		
		h.requireText(R.id.street_address_1, R.string.validate_missing_address1);
		h.requireText(R.id.city, R.string.validate_missing_city);
		
		String countryCode = h.getSelectedValue(R.id.country_spinner);
		String zipcode = h.getText(R.id.zipcode);
		
		// An empty zip is an error only for US and CA; every other country may leave it blank.
		if (zipcode.length() == 0) {
			if ("US".equals(countryCode)) {
				throw new ValidationException(R.string.validate_missing_zip);
			} else if ("CA".equals(countryCode)) {
				throw new ValidationException(R.string.validate_missing_postal);
			}
		} else {
			if ("US".equals(countryCode)) {
				// Non-digits are dropped first, so "12345-6789" leaves 9 digits and passes, while
				// "1234" leaves 4 and fails.
				String digits = zipcode.replaceAll("[^\\d]", "");
				if ((digits.length() != 5) && (digits.length() != 9)) {
					throw new ValidationException(R.string.validate_zip_digits);
				}
			} else if ("CA".equals(countryCode)) {
				// Spaces and punctuation are removed first, so "A1B 2C3" leaves 6 characters and
				// passes.
				String alphanumerics = zipcode.replaceAll("[^\\dA-Za-z]", "");
				if (alphanumerics.length() != 6) {
					throw new ValidationException(R.string.validate_postal_six_alphanumeric);
				}
			}
		}
		
		// The country check runs after the zip checks, so a missing country falls through the zip
		// step (neither US nor CA matches) and fails only here.
		if ((countryCode == null) || (countryCode.length() == 0)) {
			throw new ValidationException(R.string.validate_missing_country);
		}

		String stateCode = h.getSelectedValue(R.id.state_spinner);
		State state = (State) Valredor.getLookupTable().find(stateCode);

		if ("US".equals(countryCode) || "CA".equals(countryCode)) {
			// A state from another country is rejected too, for example a CA province selected
			// while the country is US. A null lookup result also fails here.
			if ((state == null) || !state.countryCode.equals(countryCode)) {
				throw new ValidationException(R.string.validate_invalid_state);
			}
		}
	}
	
    /**
     * Reads the fields without validating them, so call validate first when the values must be
     * well formed. When the layout has no first_name field, the names stay unset. State and
     * country are resolved from their selected codes through two different lookups.
     */
    public final Address getAddress() {
        Address address = new Address();
        FormHelper h = getViewHelper();
        
        if (h.hasField(R.id.first_name)) {
            address.firstName = h.getText(R.id.first_name);
            address.lastName = h.getText(R.id.last_name);
        }
        
        address.street1 = h.getText(R.id.street_address_1);
        address.street2 = h.getText(R.id.street_address_2);
        address.city = h.getText(R.id.city);
        
        String stateCode = h.getSelectedValue(R.id.state_spinner);
        State state = (State) Valredor.getLookupTable().find(stateCode);
        address.state = state;
        
        address.zipcode = h.getText(R.id.zipcode);
        
		String countryCode = h.getSelectedValue(R.id.country_spinner);
		Country country = (Country) Valredor.getEntityStore().find(countryCode);
        address.country = country;
        
        return address;
    }
    
}
