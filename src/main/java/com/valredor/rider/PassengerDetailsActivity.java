/*
 * Edits one passenger of the current itinerary. onCreate builds the form from the Passenger taken
 * from the intent, adding document fields for international trips and contact fields for the
 * primary contact, and fillForm copies passenger values into those views. The contact picker and
 * the date dialogs feed values in through onActivityResult and onDateSet. updatePassenger runs
 * validate and then the document form's own validation, copies the view values back into the
 * Passenger, and finishes with a result saying whether a fare refresh is needed. discountFields is
 * rebuilt by buildDiscountFields and read by validate and updatePassenger.
 */
package com.valredor.rider;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.ContactInfo;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.Discount;
import com.valredor.rider.model.DiscountField;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.Phone;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.db.PassengerTitle;
import com.valredor.rider.util.DateUtils;
import com.valredor.rider.ui.BillingFields;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HintSpinner;
import com.valredor.rider.ui.MemberNumberWatcher;
import com.valredor.rider.ui.PassengerDocumentForm;
import com.valredor.rider.ui.PhoneNumberWatcher;
import com.valredor.rider.ui.RobotoEditText;
import com.valredor.rider.ui.Subtitle;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PassengerDetailsActivity extends BaseActivity
implements DatePickerDialog.OnDateSetListener, Validatable {
	/**
	 * The object being edited; updatePassenger and onDateSet write straight into it rather than
	 * into a copy.
	 */
	Passenger passenger;
	/**
	 * Non-null only for international itineraries, so every null check on it doubles as the
	 * international/domestic switch.
	 */
	private PassengerDocumentForm documentForm;
	/**
	 * Label of each discount field mapped to its edit box; stays null until buildDiscountFields
	 * runs, and then validate and updatePassenger skip discount fields entirely. Labels are the
	 * keys, so two fields sharing a label keep only the last box.
	 */
	private HashMap discountFields;

    @Override
    protected final String[] getBroadcastActions() {
        return null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Several methods below call Valredor.getItinerary() without a null check, so the screen
		// leaves before any view is built.
		if (Valredor.getItinerary() == null) { goHome(false); return; }
		setContentView(R.layout.passenger_details);
		setTitle(R.string.passenger_details);
		FormHelper f = getFormView();

		passenger = (Passenger) requireData(getIntent());
		// A missing passenger stops setup here, leaving the spinners, watchers and form unfilled.
		if (passenger == null) { return; }

		// set the title dropdown list values
		HintSpinner title = (HintSpinner) findViewById(R.id.passenger_title);
		title.setOptionsWithHint(R.string.title, Valredor.getPassengerTitleTable().getValues(), true);

		// set up the international fields if necessary
		if (Valredor.getItinerary().isInternational()) {
			ViewGroup section = (ViewGroup) findViewById(R.id.additional_sections);
			// Inflated with attachToRoot false and added by hand, so the cast applies to the form
			// view itself and not to its parent section.
			documentForm = (PassengerDocumentForm) getLayoutInflater().inflate(R.layout.passenger_documents, section, false);
			section.addView(documentForm);
		}

		// if we are doing the primary contact, set it up
		if (passenger.isPrimaryContact()) {
			// Attached immediately so the phone and spinner views can be looked up by id on the
			// next lines.
			getLayoutInflater().inflate(R.layout.primary_contact,
					(ViewGroup) findViewById(R.id.additional_sections), true);
			((RobotoEditText) findViewById(R.id.phone)).addTextChangedListener(new PhoneNumberWatcher());
			((RobotoEditText) findViewById(R.id.mobile_phone)).addTextChangedListener(new PhoneNumberWatcher());
			f.getHintSpinner(R.id.primary_phone_type).setOptions(Valredor.getPhoneTypeTable().getValues());
		}

		// set up the discount field
		HintSpinner discounts = (HintSpinner) findViewById(R.id.passenger_discount);
		BillingFields.setupDiscountSpinner(discounts, passenger, passenger.getDiscount(), R.string.passenger_type, false);
		discounts.setOnItemSelectedListener(new DiscountSelectedListener(this));

		f.getEditText(R.id.member_number).addTextChangedListener(new MemberNumberWatcher());

		// Runs last, after the optional sections exist, because fillForm writes into the contact
		// and document views.
		fillForm(passenger);
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Repeats the onCreate guard each time the screen returns to the foreground.
		if (Valredor.getItinerary() == null) {
			goHome(false);
			return;
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.contact, menu);
        // Exactly one of login and logout stays visible, chosen by whether a session exists.
        if (Valredor.getSession() == null) {
        	menu.findItem(R.id.menu_logout).setVisible(false);
        } else {
        	menu.findItem(R.id.menu_login).setVisible(false);
        }
        return true;
    }

    /**
     * Must stay distinct from the literal 1001 used for the contact picker, because
     * onActivityResult tells the two apart only by request code.
     */
    private static final int LOGIN_REQUEST_CODE = 1002;

    public void showContactPicker(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A login result is handled whatever its result code: the menu is rebuilt to swap login
    	// and logout, the account is applied to the itinerary, and the primary contact form is
    	// refilled, replacing anything typed, only when a session now exists.
    	if (requestCode == LOGIN_REQUEST_CODE) {
            invalidateOptionsMenu();
            
        	// refetch all the data
        	if (Valredor.getItinerary() != null) {
        		Valredor.getItinerary().applyAccount(Valredor.getSession());
        	}
        	if (passenger.isPrimaryContact() && Valredor.getSession() != null) {
        		fillForm(passenger);
        	}
        } else if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case 1001:
        		Uri result = data.getData();
        		ContentResolver cr = getContentResolver();
        		Cursor c;
        		// This first query only checks that the picked contact still has a row; its cursor
        		// is closed at once and the details are read by separate queries.
        		c = cr.query(result, null, null, null, null);
        		boolean exists = c.moveToFirst();
        		c.close();
        		if (exists) {
        			FormHelper f = getFormView();
        			ContactInfo out = new ContactInfo();

        			// get the name
        			c = null;
        			try {
        				// Reads the structured-name row from the contact's data subdirectory;
        				// data2 and data3 are the given and family name columns, and only the
        				// first row is used.
        				c = cr.query(Uri.withAppendedPath(result, "data"), null, "mimetype=?", new String[] { "vnd.android.cursor.item/name" }, "data2");
        				if (c.moveToFirst()) {
        					out.firstName = c.getString(c.getColumnIndex("data2"));
        					out.lastName = c.getString(c.getColumnIndex("data3"));
        				} else {
        					Valredor.logger.debug("No contact results for " + result);
        				}
        			} catch (Exception e) {
        				Valredor.logger.error("Failed looking up name", e);
        			} finally {
        				if (c != null) {
        					c.close();
        				}
        			}

        			// get the email
        			c = null;
        			try {
        				// The contact id is the last path segment of the picked contact URI; only
        				// the first matching email row is kept.
        				String id = result.getLastPathSegment();
        				c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id=?", new String[] { id }, null);
        				int col = c.getColumnIndex("data1");
        				if (c.moveToFirst()) {
        					out.email = c.getString(col);
        					Valredor.logger.debug("Got email: "+c);
        				} else {
        					Valredor.logger.debug("No results");
        				}
        			} catch (Exception e) {
        				Valredor.logger.error("Failed to get email data", e);
        			} finally {
        				if (c != null) {
        					c.close();
        				}
        			}

        			// get the phone
        			c = null;
        			try {
        				String id = result.getLastPathSegment();
        				c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=?", new String[] { id }, null);
        				// Only the first phone row is used; data1 is the number and data2 its type
        				// code.
        				if (c.moveToFirst()) {
        					out.phone = c.getString(c.getColumnIndex("data1"));
        					int type = c.getInt(c.getColumnIndex("data2"));
        					// Default for types not listed below, such as fax or pager. Example:
        					// TYPE_WORK_MOBILE becomes "C", TYPE_COMPANY_MAIN becomes "B".
        					out.phoneType = "H";
        					switch (type) {
        					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
        					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
        						out.phoneType = "H";
        						break;
        					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
        					case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
        						out.phoneType = "B";
        						break;
        					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
        					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
        						out.phoneType = "C";
        						break;
        					}
        					Valredor.logger.debug("Got phone: "+c+" ("+out.phoneType+")");
        				} else {
        					Valredor.logger.debug("No results");
        				}
        			} catch (Exception e) {
        				Valredor.logger.error("Failed to get email data", e);
        			} finally {
        				if (c != null) {
        					c.close();
        				}
        			}

        			// A fresh Passenger with the same base discount and primary-contact flag, so
        			// fillForm shows the contact fields; the edited passenger itself only changes
        			// later, in updatePassenger.
        			Passenger p = new Passenger(passenger.getBaseDiscount(), passenger.isPrimaryContact());
        			p.setFirstName(out.firstName);
        			p.setLastName(out.lastName);
        			p.setEmail(out.email);
        			// phoneType is assigned whenever a phone row was found, so this skips setPhone
        			// when the contact has no phone.
        			if (out.phoneType != null) {
        				p.setPhone(out.phone, "", out.phoneType);
        			}

        			fillForm(p);
        		}
        	}
        } else {
            Valredor.logger.debug("Contact picker failure");
        }
    }

    /**
     * Clears the discount container, then, if the current discount defines fields, adds a subtitle
     * and one numeric edit box per field, prefilled from values already stored on the passenger.
     */
    public final void buildDiscountFields()
    {
    	discountFields = new HashMap();
    	LinearLayout buildFrame = (LinearLayout)(findViewById(R.id.discount_fields));
    	
    	buildFrame.removeAllViews();
    	
    	// Build membership fields
    	List discountFieldList = passenger.getDiscount().fields;
    	if ((discountFieldList != null) && (discountFieldList.size() > 0)) {
    		LayoutInflater inflater = getLayoutInflater();
    		
    		inflater.inflate(R.layout.subtitle, buildFrame);
    		// Inflating into the parent appends the new view, so the just-added subtitle is the
    		// last child; the same holds for each edit box below.
    		Subtitle s = (Subtitle)buildFrame.getChildAt(buildFrame.getChildCount()-1);
    		
    		if (passenger.isAaaMember())
    		{
                s.setSubtitleText("AAA Membership Information");
    		}
    		else
    		{
    			Discount d = passenger.getDiscount();
    			if (d == null) {
    				d = passenger.getBaseDiscount();
    			}
    			
    			// header is the discount name followed by "Number"
                s.setSubtitleText(d.name + " Number");
    		}
    		
    		// reset
    		discountFields = new HashMap();
    		for (Object o : discountFieldList) {
    			DiscountField f = (DiscountField) o;
    			inflater.inflate(R.layout.edittext, buildFrame);
    			RobotoEditText et = (RobotoEditText) buildFrame.getChildAt(buildFrame.getChildCount()-1);
    			et.setHint(f.label);
    			discountFields.put(f.label, et);
    			String value = passenger.getDiscountFieldValue(f);
    			if (value != null) {
    				et.setText(value);
    			}
    			// Numeric keyboard for every discount field, whatever its label.
    			et.setInputType(InputType.TYPE_CLASS_NUMBER);
    		}
    	}
    }
    
    /**
     * Writes p's values into the views; contact fields are touched only for a primary contact, and
     * the document section is filled from the edited passenger, not from p.
     */
    private void fillForm(Passenger p) {
    	FormHelper f = getFormView();
    	f.setText(R.id.first_name, p.getFirstName());
    	f.setText(R.id.last_name, p.getLastName());
    	f.setText(R.id.member_number, p.getRewardsNumber());
    	PassengerTitle pt = p.getTitle();
    	if (pt != null) {
    		f.setSelectedValue(R.id.passenger_title, pt.getCode());
    	}

    	// fill in primary contact info
    	if (p.isPrimaryContact()) {
    		Phone ph = p.getPhone();
    		if (ph != null) {
    			f.setText(R.id.phone, ph.number);
    			if (ph.type != null) {
    				f.setSelectedValue(R.id.primary_phone_type, ph.type.getCode());
    			}
        		if (ph.extension != null && ph.extension.trim().length() > 0) {
        			f.setText(R.id.phone_ext, ph.extension);
        		}
    		} else {
    			// With no phone, the number, extension and type spinner are reset, so a picked
    			// contact without a phone clears an earlier entry.
    			f.setText(R.id.phone, "");
    			f.setText(R.id.phone_ext, "");
    			f.getSpinner(R.id.primary_phone_type).setSelection(0);
    		}
    		Phone cph = p.getMobilePhone();
    		if (cph != null) {
    			f.setText(R.id.mobile_phone, cph.number);
    		}

    		f.setText(R.id.email_address, p.getEmail());
    		f.setText(R.id.confirm_email_address, p.getEmail());
    		f.setText(R.id.additional_email_address, p.getAdditionalEmail());
    	}

    	if (documentForm != null) {
    		if (Valredor.getItinerary().isInternational()) {
    			documentForm.fillDocument(passenger);
    		}
    	}
    }

	@Override
	public final void validate() throws ValidationException {
		// Throws on the first failing rule, checked in this order: names, rewards number, discount
		// fields, documents, infant age, then contact details.
		FormHelper f = getFormView();

		// General Information section
		if (f.getText(R.id.first_name).length() < 2) {
			throw new ValidationException(R.string.first_name_too_short);
		}
		if (f.getText(R.id.last_name).length() < 2) {
			throw new ValidationException(R.string.last_name_too_short);
		}

		String rn = f.getText(R.id.member_number);
		// The rewards number is optional; if given it must be exactly 10 characters and also pass
		// the validator. Example: "12345" fails on length alone.
		if (rn.length() > 0 && rn.length() != 10) {
			throw new ValidationException(R.string.rewards_number_invalid);
		}
		if (rn.length() > 0 && !MemberNumberValidator.isValid(rn, true)) {
			throw new ValidationException(R.string.rewards_number_invalid);
		}
		if (discountFields != null) {
			
			// Ensure all discount fields are populated
			for (Object o : discountFields.keySet()) {
				String key = (String) o;
				
				// Each discount box must hold non-blank text; its label becomes the error message.
				if (((RobotoEditText)(discountFields.get(key))).getText().toString().trim().length() == 0) {
					throw new ValidationException(key+" is required");
				}
			}
		}

		// document numbers section
		if (documentForm != null) {
			documentForm.validate();
		}

		// if it's an infant, we have to verify the ages
		if (passenger.isInfant()) {
			// Cutoff is today's date two years back; a stored birth date before it means the
			// infant is at least two. The date checked is the one set by onDateSet, not the text
			// in the field.
			Calendar cutoff = Calendar.getInstance();
			cutoff.add(Calendar.YEAR, -2);
			if (passenger.getDateOfBirth() != null && passenger.getDateOfBirth().before(cutoff)) {
				throw new ValidationException(
						"Infant passengers must be younger than 2 years old.");
			}
		}

		// Primary Contact Information section
		if (passenger.isPrimaryContact()) {
			String phone = f.getText(R.id.phone);
			// Only digits count. Example: "(555) 123-45" has 9 digits and is invalid; a blank
			// field reports required instead.
			if (f.getDigits(R.id.phone).length() < 10) {
				if (phone.trim().length() == 0) {
					throw new ValidationException(R.string.primary_phone_required);
				} else {
					throw new ValidationException(R.string.primary_phone_invalid);
				}
			}
			String ext = f.getText(R.id.phone_ext);
			// The extension is optional; when present it must be one to four digits.
			if (ext.length() > 0 && !ext.matches("[0-9]{1,4}")) {
				throw new ValidationException(R.string.phone_extension_invalid);
			}

			int mobileDigits = f.getDigits(R.id.mobile_phone).length();
			// The mobile number is optional, but any digits at all must number at least ten.
			if (mobileDigits > 0 && mobileDigits < 10) {
				throw new ValidationException(R.string.mobile_phone_invalid);
			}

			String email = f.getText(R.id.email_address);
			String confirm = f.getText(R.id.confirm_email_address);
			if (email.length() <= 0) {
				throw new ValidationException(R.string.email_required);
			}
			if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				throw new ValidationException(R.string.email_invalid);
			}
			// Exact, case-sensitive comparison with the confirmation field.
			if (!email.equals(confirm)) {
				throw new ValidationException(R.string.email_doesnt_match);
			}
			String addlEmail = f.getText(R.id.additional_email_address);
			if (addlEmail.trim().length() > 0) {
				if (!android.util.Patterns.EMAIL_ADDRESS.matcher(addlEmail)
						.matches()) {
					throw new ValidationException(R.string.addl_email_invalid);
				}
			}

			// if all passengers are supposed to be adults, make sure they are
			Itinerary b = Valredor.getItinerary();
			boolean acela = false;
			// Either journey being Acela is enough; the passenger's discount must then be an adult
			// type in the "adultTypes" group. This check runs only for the primary contact.
			if (b.getDepartureJourney() != null && b.getDepartureJourney().isAcela()) {
				acela = true;
			}
			if (b.getReturnJourney() != null && b.getReturnJourney().isAcela()) {
				acela = true;
			}
			if (acela) {
				Discount dt = passenger.getDiscount();
				if (!dt.adult || !"adultTypes".equals(dt.typeGroup)) {
					throw new ValidationException(R.string.adults_only_acela);
				}
			}
		}
	}

	/**
	 * Saves only when this screen's validation passes and, for international trips, the document
	 * form's own validation also passes; otherwise it returns and leaves the passenger untouched.
	 */
	public void updatePassenger(View v) {
		FormHelper f = getFormView();

		if (validateAll(new Validatable[] { this })) {
			if (documentForm != null) {
				if (!validateAll(new Validatable[] { documentForm })) {
					return;
				}

				FormHelper df = documentForm.getViewHelper();
				passenger.setGender(df.getSelectedValue(R.id.gender_spinner));
				passenger.setCitizenship(documentForm.getCitizenship());
				passenger.setDocumentType(documentForm.getDocumentType());
				passenger.setIdExpiration(documentForm.getIdExpiration());
				passenger.setIdNumber(df.getText(R.id.id_number));
				passenger.setIssuingCountry(documentForm.getCountryOfIssue());
			}
			
			if (discountFields != null) {
				for (Object o : discountFields.keySet()) {
					String key = (String) o;
					String value = ((RobotoEditText)(discountFields.get(key))).getText().toString().trim();
					
		            passenger.setDiscountFieldValue(key, value);
				}
			}
			
			passenger.setTitle((PassengerTitle) Valredor.getPassengerTitleTable().lookup(f.getSelectedValue(R.id.passenger_title)));
			passenger.setFirstName(f.getText(R.id.first_name));
			passenger.setLastName(f.getText(R.id.last_name));
			passenger.setRewardsNumber(f.getText(R.id.member_number));

			// Read after the discount values and rewards number have been stored on the passenger,
			// and before the contact fields are.
			boolean fetchUpdatedFare = passenger.needsFareUpdate();

			if (passenger.isPrimaryContact()) {
				String phoneType = f.getSelectedValue(R.id.primary_phone_type);
				passenger.setPhone(f.getDigits(R.id.phone), f.getText(R.id.phone_ext), phoneType);
				passenger.setMobilePhone(f.getDigits(R.id.mobile_phone));
				passenger.setEmail(f.getText(R.id.email_address));
				passenger.setAdditionalEmail(f.getText(R.id.additional_email_address));
			}
			passenger.setUpdated(true);

			Intent data = new Intent();
			// The caller reads this flag to decide whether to request the fare again.
			data.putExtra("fetchUpdatedFare", fetchUpdatedFare);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Dispatches on the picker view's integer tag, compared against the two field ids
		// dateClick can send.
		int fid = (Integer) view.getTag();
		if (fid == R.id.dob) {
			Calendar dob = Calendar.getInstance();
			// Month is zero-based, as DatePicker supplies it; the time of day stays at the current
			// time.
			dob.set(year, monthOfYear, dayOfMonth);
			// A birth date must not lie in the future, while an ID expiry must.
			if (!DateUtils.isInFuture(dob)) {
				passenger.setBirthDate(dob);
				getFormView().setText(R.id.dob,
						DateFormat.format("MM/dd/yyyy", dob).toString());
			} else {
				Valredor.showResourceDialog(this, R.string.error_title,
						R.string.birthday_future);
			}
		} else if (fid == R.id.id_expiration_date) {
			Calendar exp = Calendar.getInstance();
			exp.set(year, monthOfYear, dayOfMonth);
			if (DateUtils.isInFuture(exp)) {
				passenger.setIdExpiration(exp);
				getFormView().setText(R.id.id_expiration_date,
						DateFormat.format("MM/dd/yyyy", exp).toString());
			} else {
				Valredor.showResourceDialog(this, R.string.error_title,
						R.string.expires_past);
			}
		}
	}

	public void dateClick(View view) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Exactly one of expDate and birthdayDate gets the current time, chosen by the clicked
		// view's id; the other is 0. Example: tapping dob passes (now, 0, now, R.id.dob).
		long maxDate = new Date().getTime();
		long expDate = view.getId() == R.id.id_expiration_date ? maxDate : 0;
		long birthdayDate = view.getId() == R.id.dob ? maxDate : 0;
		DatePickerFragment from = DatePickerFragment
				.newInstance(Calendar.getInstance().getTime().getTime(), expDate,
						birthdayDate, view.getId());
		from.show(ft, "dialog");
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
	}
}
