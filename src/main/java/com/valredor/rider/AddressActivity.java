/*
 * Edits the mailing address of the current itinerary. onCreate goes home when there is no
 * itinerary. Otherwise it prefills the address form from the mailing, billing or session address,
 * in that order, and saveAddress validates the form and stores it back. The options menu can open
 * the contact picker, whose result fills the form from the contact's name and postal rows. A
 * result for request 1002 reloads the session address and refreshes the menu's login and logout
 * items.
 */
package com.valredor.rider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Address;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.ContactInfo;
import com.valredor.rider.ui.AddressForm;
import com.valredor.rider.ui.FormHelper;

public class AddressActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Itinerary itinerary = Valredor.getItinerary();
		
		// Without an itinerary there is nothing to edit, so the screen goes home before any layout
		// is set.
		if (itinerary == null) {
			goHome(false);
			return;
		}
		
		
		setContentView(R.layout.mailing_address);
		setTitle(R.string.mailing_address);
		
		AddressForm form = (AddressForm) getFormView().findField(R.id.address_form);
		form.lockNameFields();
		form.setCountries(Valredor.getEntityStore().getEntries(false, true, false));
		form.setStates(Valredor.getLookupTable().getEntries(false, true, false));
		
		if (itinerary != null) {
			Address address = itinerary.getMailingAddress();
			
			// Fallback order is mailing address, then billing, then the signed-in session's
			// address. E.g. with no mailing address but a billing one, billing is prefilled; the
			// form gets null when none exists.
			if (address == null) {
				address = itinerary.getBillingAddress();
			}
			
			if (address == null && Valredor.getSession() != null) {
				address = Valredor.getSession().address;
			}
			
			form.setAddress(address);
		}
	}
	
	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
	}
	
	@Override
	protected final String[] getBroadcastActions() {
		return null;
	}
	
	public void saveAddress(View v) {
		AddressForm form = (AddressForm) getFormView().findField(R.id.address_form);
		
		// On failed validation nothing is stored and the screen stays open.
		if (validateAll(new Validatable[] {form})) {
			Valredor.getItinerary().setMailingAddress(form.getAddress());
			finish();
		}
	}
	
	// ------------------------------------------------
	// Contact options menu
	// ------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Shows exactly one of login and logout, depending on whether a session exists.
    	getSupportMenuInflater().inflate(R.menu.contact, menu);
    	
    	if (Valredor.getSession() == null) {
    		menu.findItem(R.id.menu_logout).setVisible(false);
    	} else {
    		menu.findItem(R.id.menu_login).setVisible(false);
    	}
    	
      return true;
    }
    
    // ------------------------------------------------
  	// Handling contact addition
	// ------------------------------------------------
    
    public void showContactPicker(MenuItem menuItem) {
    	// The picked contact comes back to onActivityResult under request code 1001.
    	Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    	startActivityForResult(intent, 1001);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request 1002 is handled whatever the result code; every other code needs RESULT_OK.
    	if (requestCode == 1002) {
    		// Redisplay the address form
    		invalidateOptionsMenu();
    		
    		if (Valredor.getSession() != null && Valredor.getSession().address != null) {
    			AddressForm form = (AddressForm) getFormView().findField(R.id.address_form);
    			form.setAddress(Valredor.getSession().address);
    			
    			// After the session address is loaded into the form, the session's account is also
    			// applied to the itinerary when one exists.
    			if (Valredor.getItinerary() != null) {
    				Valredor.getItinerary().applyAccount(Valredor.getSession());
    			}
    		}
    	} else if (resultCode == Activity.RESULT_OK) {
    		switch (requestCode) {
    		case 1001:
    			// The picked contact's URI drives both the name query and, through its last path
    			// segment, the address query.
    			Uri uri = data.getData();
		        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		        
		        // An empty contact query leaves the form untouched.
		        if (cursor.moveToFirst()) {
		        	ContactInfo contact = new ContactInfo();
		        	
		        	// Pull in the name
		        	Cursor nameCursor = null;
		        	
		        	try {
			        	ContentResolver cr = getContentResolver();
			        	// Name rows live in the contact's data subdirectory. Only structured-name
			        	// rows are kept, ordered by given name, and just the first is read.
			        	Uri nameUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
						nameCursor = cr.query(nameUri, null,
		        			ContactsContract.Data.MIMETYPE + "=?", 
		        			new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, 
		        			ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
		        	
			        	
			        	if (nameCursor.moveToFirst()) {
			        		// Parse the first and last name
			        		contact.firstName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			        		contact.lastName = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			        	} else {
			        		Valredor.logger.debug("No contact results for " + nameUri);
			        	}
		     		} catch (Exception e) {
		     			// A failed name lookup is logged and leaves the names null; the address is
		     			// still filled in below.
		     			Valredor.logger.error("Failed looking up name", e);
		     		} finally {
		     			// Closed in finally so the cursor is released even when the lookup throws.
		     			if (nameCursor != null) {
		     				nameCursor.close();
		     			}
		     		}
		        	
		        	fillContactAddress(contact, uri);
	        		
	        		// Fill in the form
	        		FormHelper form = getFormView();
	        		
	        		// Name fields are written only when the form has them.
	        		if (form.hasField(R.id.first_name)) {
	        			form.setValue(R.id.first_name, contact.firstName);
	        			form.setValue(R.id.last_name, contact.lastName);
	        		}
	        		
	        		form.setValue(R.id.street_address_1, contact.street);
	        		// Contacts give one street value, so the second street line is cleared rather
	        		// than left over from an earlier address.
	        		form.setValue(R.id.street_address_2, "");
	        		form.setValue(R.id.city, contact.city);
	        		form.setValue(R.id.zipcode, contact.zipcode);
	        		// State and country are uppercased before being set on their spinners, e.g.
	        		// "ca" becomes "CA"; a missing value is passed as null.
	        		form.setValue(R.id.state_spinner, (contact.state != null) ? contact.state.toUpperCase() : null);
	        		form.setValue(R.id.country_spinner, (contact.country != null) ? contact.country.toUpperCase() : null);
		        }
		        cursor.close();
        		
    			break;
    		}
    	} else {
    		Valredor.logger.debug("Contact picker failure");
    	}
    }
    
    /**
     * Reads postal rows whose contact id is the URI's last path segment, e.g. a URI ending in /42
     * queries id "42".
     */
    private void fillContactAddress(ContactInfo contact, Uri uri) {
    	ContentResolver cr = getContentResolver();
        // Looking up the street address requires an extra query
    	Cursor addresses = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ?",                                              
        		new String[] {uri.getLastPathSegment(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);

        // Each row overwrites the previous one, so with several addresses the last row returned
        // wins; with none the fields stay null.
        while (addresses.moveToNext()) {
        	contact.poBox = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
        	contact.street = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        	contact.city = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        	contact.state = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        	contact.zipcode = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        	contact.country = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        	contact.addressType = addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
        }
        
        addresses.close();
    }
}
