/*
 * Collects credit card payment details. After inflation it fills the card type, expiry month and
 * expiry year choices and hooks listeners to the card type and security code. validate checks the
 * name, card type, number, expiry and, where the type needs one, the security code, then lets the
 * chosen CardType check the number and code together. getPaymentInfo reads the same fields into a
 * JsonPayload with an MMYY expiry string; it does not validate, so validate should run first.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.db.CardType;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Passenger;

import java.util.Calendar;

public class BillingDetails extends BaseRelativeLayout {


	public BillingDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		FormHelper h = getViewHelper();

		// Card types are loaded only when both the app instance and the card table exist, so the
		// layout can still inflate without them.
		if (Valredor.getInstance() != null && Valredor.getCreditCardTable() != null) {
			HintSpinner cardTypeSpinner = h.getSpinner(R.id.card_type_spinner);
	        cardTypeSpinner.setOptionsWithHint(R.string.card_type, Valredor.getCreditCardTable().getAll(), true);
			cardTypeSpinner.setOnItemSelectedListener(new CardTypeSelectListener(this));
		}

		BillingFields.setupExpiryMonths(h);
		BillingFields.setupExpiryYears(h);
		h.getEditText(R.id.security_code).addTextChangedListener(new SecurityCodeWatcher(this));

		// In debug mode, the preference "card" can prefill the form with a canned test card.
		// "none" or any unknown value leaves number empty, so nothing is filled.
		if (Valredor.debugMode) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			if (preferences != null) {
				String card = preferences.getString("card", "none");
				String number = "", cardType = "";
				String security_code = "123";
				if (card.equals("visa_1")) {
					number = "4111111111111111";
					cardType = "VI";
				} else if (card.equals("visa_2")) {
					number = "4242424242424242";
					cardType = "VI";
				} else if (card.equals("uatp_1")) {
					number = "100500000000008";
					cardType = "TP";
				} else if (card.equals("amex_1")) {
					number = "341111111111111";
					cardType = "AX";
					security_code = "1234";
				}
				
				if (number.length() > 0) {
					h.setValue(R.id.card_type_spinner, cardType);
					h.setText(R.id.card_number, number);
					h.setValue(R.id.expire_month, "0");
					h.setValue(R.id.expire_year, "2016");
					h.setText(R.id.security_code, security_code);
				}
			}
		}
	}
	
	public final void setNameOnCard(Passenger passenger) {
		getViewHelper().setText(R.id.name_on_card, passenger.getFullName());
	}
	
	@Override
	public final void validate() throws ValidationException {
		FormHelper h = getViewHelper();
		h.requireText(R.id.name_on_card, R.string.validate_name_on_card_required);

		// The returned code is used later to look up the CardType.
		String cardType = h.requireSelection(R.id.card_type_spinner, R.string.valiate_card_type_required);
		String ccNumber = h.requireText(R.id.card_number, R.string.validate_card_number_required);

		int expireMonth = h.requireInt(R.id.expire_month, R.string.validate_expire_month_required);
		int expireYear = h.requireInt(R.id.expire_year, R.string.validate_expire_year_required);
		Calendar now = Calendar.getInstance();
		Calendar expires = Calendar.getInstance();
		// The month value is stored straight into Calendar.MONTH, which counts from 0;
		// getPaymentInfo adds 1 for the same reason.
		expires.set(Calendar.YEAR, expireYear);
		expires.set(Calendar.MONTH, expireMonth);
		if (now.after(expires)) {
			throw new ValidationException(R.string.validate_card_expired);
		}

		// type is used without a null check, so the selected code must exist in the card table.
		CardType type = (CardType) Valredor.getCreditCardTable().find(cardType);
		String securityCode = "";
		if (type.hasSecurityCode()) {
			securityCode = h.requireText(R.id.security_code, R.string.validate_security_code_required);
		}
		// Any ValidationException thrown by the card type's own check propagates out of this
		// method.
		type.validate(ccNumber, securityCode);
	}
	
	public final JsonPayload getPaymentInfo() {
		FormHelper h = getViewHelper();
		
		String cardType = h.getSelectedValue(R.id.card_type_spinner);
		CardType card = (CardType) Valredor.getCreditCardTable().find(cardType);
		
		JsonPayload paymentInfo = new JsonPayload();
		paymentInfo.putValue("name", h.getText(R.id.name_on_card));
		paymentInfo.putValue("securityCode", h.getTrimmedText(R.id.security_code));
		paymentInfo.put("type", card.getCode());
		StringBuilder buf = new StringBuilder();
		
		// Month value 2 becomes 3 and is padded to "03". The year keeps everything after its first
		// two characters, so a four-digit year yields a four-character MMYY string.
		int month = Integer.parseInt(h.getSelectedValue(R.id.expire_month));
		String year = h.getSelectedValue(R.id.expire_year);
		month += 1;
		if (month < 10) { buf.append("0"); }
		buf.append(month);
		buf.append(year.substring(2));
		
		paymentInfo.putValue("expirationDate", buf.toString());
		paymentInfo.putValue("number", h.getTrimmedText(R.id.card_number));
		return paymentInfo;
	}

	
}
