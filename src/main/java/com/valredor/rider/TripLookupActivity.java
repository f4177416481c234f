/*
 * Collects a reservation number plus either an email or a phone number, and opens ShowTripDetails
 * with them. The request is tagged with how the lookup was made and with this screen's id. When
 * TripDetailsActivity sends the user back after a failed lookup, the number, email and failure
 * text arrive as extras, so the fields are refilled and an error dialog appears. Email and phone
 * are kept apart by clearing one when the other gains focus.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;

import com.valredor.rider.model.Account;
import com.valredor.rider.ui.PhoneFormatter;
import com.valredor.rider.ui.PhoneNumberWatcher;
import com.valredor.rider.ui.RobotoEditText;

public class TripLookupActivity extends BaseActivity implements View.OnFocusChangeListener, ActivityIdProvider {

    RobotoEditText reservationNumberField, phoneField, emailField;
    Button findTripButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.trip_lookup_title);
        setContentView(R.layout.trip_lookup);

        reservationNumberField = (RobotoEditText) findViewById(R.id.reservation_number);
        phoneField = (RobotoEditText) findViewById(R.id.phone_number);
        emailField = (RobotoEditText) findViewById(R.id.email);
        findTripButton = (Button) findViewById(R.id.find_trip_button);

        // In debug mode the fields start from saved preferences; the intent extras read below
        // override them.
        if (Valredor.debugMode) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            reservationNumberField.setText(prefs.getString("default_reservation_number", ""));
            emailField.setText(prefs.getString("default_reservation_email", ""));
        }

        Intent intent = getIntent();

        if (intent.hasExtra("pnrNumber")) {
            reservationNumberField.setText(intent.getStringExtra("pnrNumber"));
        }

        if (intent.hasExtra("email")) {
            emailField.setText(intent.getStringExtra("email"));
        }

        // A non-empty failure text is shown as it is, with its error code. An empty one, which
        // TripDetailsActivity sends when the reply carried no error, falls back to the generic
        // lookup error.
        if (intent.hasExtra("reservationLookupFailure")) {
            String msg = intent.getStringExtra("reservationLookupFailure");
            if (msg.length() > 0) {
                String errorCode = intent.getExtras().getString("errorCode");
                Valredor.showMessageDialog(this, msg, errorCode, false);
            } else {
                Valredor.showResourceDialog(this, R.string.reservation_lookup_error_title, R.string.reservation_lookup_error_message, false);
            }
        }

        LookupFormWatcher watcher = new LookupFormWatcher(this);
        phoneField.addTextChangedListener(new PhoneNumberWatcher());
        phoneField.addTextChangedListener(watcher);

        // The filters run in order: the custom filter, then upper-casing, then a cap of six
        // characters. TripDetailsActivity accepts external reservation numbers only when they are
        // six characters long.
        reservationNumberField.setFilters(new InputFilter[] {
                new ReservationNumberFilter(this),
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(6)
        });
        reservationNumberField.addTextChangedListener(watcher);
        emailField.addTextChangedListener(watcher);

        phoneField.setOnFocusChangeListener(this);
        reservationNumberField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);

        // Runs the watcher once with no edit, so its state reflects any prefilled text before the
        // user types.
        watcher.afterTextChanged(null);
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
    }

    @Override
    protected final String[] getBroadcastActions() {
        return null;
    }

    public void lookupReservation(View view) {
        Intent intent = new ValredorIntent("com.valredor.rider.ShowTripDetails");
        intent.putExtra("pnrNumber", reservationNumberField.getText().toString());

        String methodOfRequest = "";
        Account acct = Valredor.getSession();

        // Email takes precedence: any email text is sent as "email". Otherwise the phone is
        // normalised and sent as a one-element "phones" array, even when it is empty. The method
        // label combines the channel with whether a session exists.
        if (emailField.getText().length() > 0) {
            intent.putExtra("email", emailField.getText().toString());
            if(acct == null){
                methodOfRequest = "Manual Lookup: Guest Using E-Mail";
            }else{
                methodOfRequest = "Manual Lookup: Logged In Using E-Mail";
            }
            Valredor.logger.debug("Adding email: " + emailField.getText().toString());
        } else  {
            intent.putExtra("phones", new String[] { PhoneFormatter.normalize(phoneField.getText().toString()) });
            if(acct == null){
                methodOfRequest = "Manual Lookup: Guest Using Phone Number";
            }else{
                methodOfRequest = "Manual Lookup: Logged In Using Phone Number";
            }
            Valredor.logger.debug("Adding phone: " + PhoneFormatter.normalize(phoneField.getText().toString()));
        }
        intent.putExtra("methodOfRequest", methodOfRequest);
        // TripDetailsActivity reads fromActivity and, for this id, sends Up home with
        // goHome(true).
        intent.putExtra("fromActivity", R.id.trip_lookup_activity);

        Valredor.logger.debug("Looking up reservation: " + intent.getExtras());
        startActivity(intent);
    }

    @Override
    public final int getActivityId() {
        return R.id.trip_lookup_activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing email clears the phone and vice versa, so typing leaves at most one of them
        // filled.
        if(v == emailField && hasFocus){
            phoneField.setText("");
        } else if(v == phoneField && hasFocus){
            emailField.setText("");
        }
    }
}
