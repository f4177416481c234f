/*
 * Collects the billing address, card details and terms acceptance for the current itinerary, then
 * pays its reservation through background service requests whose replies come back as broadcasts.
 * When the activity is opened with the ShowPayment action and no PNR exists yet, onCreate starts a
 * low-fare lookup. Its response applies the fare and requests a reservation, and the reservation
 * response stores the PNR and key and binds the form through populateDetails. purchaseTickets
 * validates the form, builds a JSON payload and starts PayReservation; a successful reply opens a
 * confirmation dialog whose prepare and confirm callbacks rebuild the reservation from the dialog
 * arguments. The back key and the home button both go through clearBookingAndExit.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Address;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.LowFareResponse;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Terms;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.State;
import com.valredor.rider.ui.AddressForm;
import com.valredor.rider.ui.BillingDetails;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.PriceBreakdown;
import com.valredor.rider.ui.RobotoTextView;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;

public class PaymentActivity extends BaseActivity {
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        
        // The rest of onCreate runs only when requireItinerary returns false; onResume and the
        // itinerary-dependent broadcast branches repeat the same check.
        if (!requireItinerary ()) {
            setTitle (R.string.payment_details);
            setContentView (R.layout.payment_main);
            
            HeaderBinder.bind (this, findViewById (R.id.header), Valredor
                .getItinerary ().getFareQuery ());
            
            AddressForm addressForm = (AddressForm) getFormView ().findView (
                R.id.payment_address);
            // The country and state pickers get their lists here, before any call to setAddress
            // below.
            List <Country> countries = Valredor.getEntityStore ().getAll (true, false, false);
            addressForm.setCountries (countries);
            List <State> states = Valredor.getLookupTable ().getAll (true, false, false);
            addressForm.setStates (states);
            
            // A signed-in session's saved address wins; the preference-based default is tried only
            // in debug mode when there is no session.
            if (Valredor.getSession () != null) {
                addressForm.setAddress (Valredor.getSession ().address);
            } else if (Valredor.debugMode) {
                Address defaultAddress = null;
                if (Valredor.debugMode) {
                    defaultAddress = new Address ();
                    SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences (this);
                    defaultAddress.street1 = prefs.getString ("default_address",
                        null);
                    defaultAddress.city = prefs.getString ("default_city",
                        null);
                    String countryCode = prefs.getString ("default_country",
                        null);
                    // A missing or blank code leaves the country unset instead of looking up an
                    // empty code; the state below follows the same rule.
                    if ((countryCode != null)
                        && (countryCode.trim ().length () > 0)) {
                        defaultAddress.country = (Country) Valredor
                            .getEntityStore ().findByCode (countryCode);
                    }
                    
                    String stateCode = prefs.getString ("default_state",
                        null);
                    if ((stateCode != null)
                        && (stateCode.trim ().length () > 0)) {
                        defaultAddress.state = (State) Valredor.getLookupTable ()
                            .findByCode (stateCode);
                    }
                    
                    defaultAddress.zipcode = prefs.getString ("default_zipcode",
                        null);
                    
                    // Without a street line the whole default is dropped, so a city, country,
                    // state or zipcode on its own never prefills the form.
                    if (defaultAddress.street1 == null) {
                        defaultAddress = null;
                    }
                }
                
                if (defaultAddress != null)
                    addressForm.setAddress (defaultAddress);
            }
            
            // A fare lookup is started only when the itinerary has no PNR and the launch action is
            // ShowPayment; otherwise the existing reservation is bound at once. In the lookup case
            // populateDetails runs later, from the CreateReservationResponse branch of
            // handleBroadcast.
            if ((Valredor.getItinerary ().getPnrNumber () == null)
                && (getIntent ().getAction ()
                    .equals ("com.valredor.rider.ShowPayment"))) {
                // Get the price details for payment
                ValredorIntent amtkIntent = new ValredorIntent (
                    "com.valredor.rider.LookupLowFare");
                // Every service intent this activity starts gets the same copyRequestId call from
                // the launching intent.
                amtkIntent.copyRequestId (getIntent ());
                startService (amtkIntent);
            } else {
                populateDetails ();
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState (outState);
    }

    @Override
    protected final void showNetworkError () {
        // The progress indicator is hidden first, so isProgressShowing is read after hiding when
        // its value is passed to the dialog.
        hideProgress ();
        Valredor.showResourceDialog (this, R.string.network_error_message,
            R.string.network_error_message, !isProgressShowing ());
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        requireItinerary ();
    }
    
    /**
     * Swaps the progress view for the payment form and binds it from the current itinerary: the
     * price breakdown, the cardholder name from the primary passenger, and the terms pane. It runs
     * directly when a PNR already exists and again after a reservation is created.
     */
    private void populateDetails () {
        FormHelper formHelper = getFormView ();

        // Toggle visibility of fields
        formHelper.hide (R.id.progress);
        formHelper.show (R.id.payment_details);
        
        PriceBreakdown pb = (PriceBreakdown) formHelper
            .findView (R.id.price_breakdown);
        pb.bindOrder (Valredor.getItinerary (), true, true, true);
        
        BillingDetails billingDetails = (BillingDetails) formHelper
            .findView (R.id.billing_details);
        
        billingDetails.setNameOnCard (Valredor.getItinerary ().getPrimaryPassenger ());
        
        /*
         * Terms pane.
         */
        Terms terms = Valredor.getItinerary ().getTerms ();
        // With no Terms object the terms view keeps its layout state; blank text hides it,
        // otherwise the text is rendered as HTML and LinkMovementMethod makes its links tappable.
        if (terms != null) {
            RobotoTextView terms_info = (RobotoTextView) findViewById (R.id.terms_info);
            if ((terms.text != null) && (terms.text.trim ().length () > 0)) {
                terms_info.setText (Html.fromHtml (terms.text));
                terms_info.setVisibility (View.VISIBLE);
                terms_info.setMovementMethod (LinkMovementMethod.getInstance ());
            } else {
                terms_info.setVisibility (View.GONE);
            }
        }
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean processed = false;
        
        // Back is always consumed here and abandons the booking instead of the default back
        // navigation; other keys fall through to the base class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            processed = true;
            clearBookingAndExit ();
            break;
        default:
            processed = super.onKeyDown (keyCode, event);
            break;
        }
        
        return processed;
    }

    /**
     * Cancels the itinerary through app, then clears its PNR and reservation key by passing nulls
     * to setReservation before finishing.
     */
    void clearBookingAndExit () {
        Itinerary itinerary = Valredor.getItinerary ();
    
        app.cancelItinerary (itinerary);
        
        Valredor.getItinerary ().setReservation (null, null);
        finish ();
    }
    
    /**
     * Asks for confirmation before cancelling; the answer goes to a CancelListener built with this
     * activity.
     */
    public void onCancel (MenuItem item) {
        Valredor
            .showYesNoDialog (this, getString (R.string.cancel_booking_title),
                getString (R.string.cancel_booking_message),
                new CancelListener (this));
    }

    /**
     * Responds to user actions in the action bar.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean processed = false;
        
        switch (item.getItemId ()) {
        // The home button abandons the booking the same way as the back key.
        case android.R.id.home: {
            processed = true;
            clearBookingAndExit ();
        }
            break;
        
        default:
            processed = super.onOptionsItemSelected (item);
            break;
        }
        
        return processed;
    }
    
    @Override
    public final int getMenuResId () {
        return R.menu.cancel;
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode,
        Intent data) {
        // Only request code 1002 is handled; the menu is rebuilt and, if a session now exists, its
        // address replaces whatever the address form holds.
        if (requestCode == 1002) {
            invalidateOptionsMenu ();
            
            AddressForm addressForm = (AddressForm) getFormView ().findView (
                R.id.payment_address);
            if (Valredor.getSession () != null) {
                addressForm.setAddress (Valredor.getSession ().address);
            }
        }
    }
    
    public void togglePriceBreakdown (View v) {
        FormHelper formHelper = getFormView ();
        PriceBreakdown pb = (PriceBreakdown) formHelper
            .findView (R.id.price_breakdown);
        
        // After the breakdown expands or collapses, the scroll view is reset to the top.
        pb.toggleDetails ();
        
        
        ((ScrollView)formHelper.findView(R.id.scrollView)).scrollTo (0, 0);
        
    }
    
    /**
     * Runs from the purchase button; nothing is sent unless both forms validate and the terms box
     * is checked.
     */
    public void purchaseTickets (View v) {
        FormHelper formHelper = getFormView ();
        
        // Validate all forms
        final BillingDetails billingDetails = (BillingDetails) formHelper
            .findView (R.id.billing_details);
        final AddressForm addressForm = (AddressForm) formHelper
            .findView (R.id.payment_address);
        
        if (validateAll (billingDetails, addressForm)) {
            CompoundButton accept_terms = (CompoundButton) formHelper
                .findView (R.id.accept_terms_button);
            if (!accept_terms.isChecked ()) {
                Valredor.showResourceDialog (this, R.string.error_title,
                    R.string.must_accept_terms);
                return;
            }
            
            Itinerary booking = Valredor.getItinerary ();
            booking.getPrimaryPassenger ();
            
            // Payload shape: pnrNumber, trainNumbers as a JSON array (trains 12 and 34 give
            // ["12","34"]), userId only when signed in, payment holding the card info plus the
            // billing address, and ticketDeliveryOption only when a delivery option is set.
            JsonPayload payload = new JsonPayload ();
            payload.putString ("pnrNumber", booking.getPnrNumber ());
            
            JSONArray trainNumbers = new JSONArray ();
            for (String trainNumber : booking.getTrainNumbers ()) {
                trainNumbers.put (trainNumber);
            }
            payload.putValue ("trainNumbers", trainNumbers);
            
            if (Valredor.getSession () != null) {
                payload.putString ("userId", Valredor.getSession ().userId);
            }
            
            JsonPayload paymentPayload = billingDetails.getPaymentInfo ();
            paymentPayload.putValue ("address", addressForm.getAddress ()
                .toJson ());
            payload.putValue ("payment", paymentPayload);
            
            DeliveryOption deliveryOption = booking.getDeliveryOption ();
            if (deliveryOption != null) {
                JsonPayload deliveryPayload = deliveryOption.toJson ();
                // The mailing address is attached only for options flagged requiresAddress and
                // only when the itinerary has one; otherwise the option is sent without an
                // address.
                if (deliveryOption.requiresAddress) {
                    Address deliveryAddress = booking.getMailingAddress ();
                    if (deliveryAddress != null) {
                        deliveryPayload
                            .putValue ("address", deliveryAddress.toJson ());
                    }
                }
                payload.putValue ("ticketDeliveryOption", deliveryPayload);
            }
            
            // This progress indicator is hidden by either the PayReservationResponse or the
            // PayReservationFailed branch of handleBroadcast.
            showProgress (getResources ().getString (
                R.string.paying_reservation));
            
            // Finally send the reservation
            ValredorIntent intent = new ValredorIntent (
                "com.valredor.rider.PayReservation");
            intent.putExtra ("json", payload.toString ());
            intent.copyRequestId (getIntent ());
            startService (intent);
        }
    }
    
    /**
     * Dispatches on the broadcast action, with one branch for each of the six actions listed in
     * getBroadcastActions.
     */
    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction ();
        if (action.equals ("com.valredor.rider.LookupLowFareResponse")) {
            // The chain continues only while requireItinerary returns false and requireData yields
            // a response; a null response stops it with no dialog from this branch.
            if (!requireItinerary ()) {
                // Handle the response of the Low Fare request.
                LowFareResponse response = (LowFareResponse) requireData (intent);
                if (response != null) {
                    // The fare is applied to the itinerary before CreateReservation is started.
                    Valredor.getItinerary ().applyLowFare (response, true, true);
                    // Successfully looked up fares, now create the
                    // reservation.
                    ValredorIntent amtkIntent = new ValredorIntent (
                        "com.valredor.rider.CreateReservation");
                    amtkIntent.copyRequestId (getIntent ());
                    startService (amtkIntent);
                }
            }
        } else if (action.equals ("com.valredor.rider.LowFareFailed")) {
            hideProgress ();
            // The progress view is hidden directly as well, because populateDetails, which
            // normally hides it, is never reached on this path.
            findViewById (R.id.progress).setVisibility (View.GONE);
            
            // A service-supplied error message and code take precedence over the generic low-fare
            // message.
            if (intent.hasExtra ("error")) {
                String error = intent.getStringExtra ("error");
                String errorCode = intent.getExtras ().getString (
                    "errorCode");
                
                Valredor.showMessageDialog (this, error, errorCode, true);
            } else {
                Valredor.showResourceDialog (this, R.string.error_title,
                    R.string.low_fare_error_message, true);
            }
        } else if (action.equals ("com.valredor.rider.CreateReservationResponse")) {
            // Handle the response of the Create Reservation request.
            LowFareResponse response = (LowFareResponse) requireData (intent);
            if (response != null) {
                if (!requireItinerary ()) {
                    // The stored PNR makes later onCreate calls skip the fare lookup and bind the
                    // form directly.
                    Valredor.getItinerary ().setReservation (response.pnrNumber,
                        response.reservationKey);
                
                    populateDetails ();
                }
            }
        } else if (action
            .equals ("com.valredor.rider.ReservationFailed")) {
            // Dismiss the progress indicator.
            findViewById (R.id.progress).setVisibility (View.GONE);
            
            if (intent.hasExtra ("error")) {
                String error = intent.getStringExtra ("error");
                String errorCode = intent.getExtras ().getString (
                    "errorCode");
                
                Valredor.showMessageDialog (this, error, errorCode, true);
            } else {
                Valredor.showResourceDialog (this, R.string.error_title,
                    R.string.reservation_failure_message, true);
            }
        } else if (action
            .equals ("com.valredor.rider.PayReservationResponse")) {
            // Handle the response of the Pay Reservation request.
            hideProgress ();
            // The reservation reaches the dialog as a JSON string in its arguments, and
            // onPrepareDialog and onConfirmPositive each rebuild it from that string; the dialog
            // is made non-cancelable.
            Reservation response = (Reservation) requireData (intent);
            if (response != null) {
                DialogFragment d = ConfirmationDialog
                    .newInstance (R.layout.purchase_confirmation, R.string.view_trip);
                d.getArguments ().putString ("json",
                    response.toJson ().toString ());
                d.setCancelable (false);
                showDialog (d);
            }
        } else if (action
            .equals ("com.valredor.rider.PayReservationFailed")) {
            // Dismiss the progress indicator.
            hideProgress ();
            
            if (intent.hasExtra ("error")) {
                String error = intent.getStringExtra ("error");
                String errorCode = intent.getExtras ().getString (
                    "errorCode");
                
                Valredor.showMessageDialog (this, error, errorCode, false);
            } else {
                Valredor.showResourceDialog (this, R.string.error_title,
                    R.string.pay_reservation_failed, false);
            }
        }
    }
    
    /**
     * For the purchase confirmation, goes home and then opens the trip details for the new PNR and
     * its email, with the reservation rebuilt from the json argument.
     */
    @Override
    public final void onConfirmPositive (Bundle data) {
        switch (data.getInt ("layout")) {
        case R.layout.purchase_confirmation: {
            goHome (true);
            Reservation reservation = new Reservation (new JsonPayload (
                data.getString ("json")));
            
            Intent showTripIntent = new Intent (
                "com.valredor.rider.ShowTripDetails");
            showTripIntent.putExtra ("pnrNumber", reservation.pnrNumber);
            showTripIntent.putExtra ("email", reservation.getEmail ());
            startActivity (showTripIntent);
        }
            break;
        }
    }
    
    /**
     * Fills the confirmation view with the PNR, each recipient email lowercased on its own line
     * after the sent-confirmation text, the total, and the card description.
     */
    @Override
    public final void onPrepareDialog (Bundle data, View contentView) {
        
        switch (data.getInt ("layout")) {
        case R.layout.purchase_confirmation: {
            Reservation reservation = new Reservation (new JsonPayload (
                data.getString ("json")));
            
            FormHelper formHelper = new FormHelper ((ViewGroup) contentView);
            formHelper.setText (R.id.confirmation_pnr, reservation.pnrNumber);
            
            StringBuilder sb = new StringBuilder ();
            for (String code : reservation.getEmailRecipients ()) {
                sb.append ("\n").append (code.toLowerCase ());
            }
            
            // The shown total adds the delivery option's amount when both exist, so 89.00 plus
            // 5.00 delivery gives 94.00; the option comes from the current itinerary, not from the
            // reservation JSON.
            BigDecimal total = reservation.total.amount;
            DeliveryOption deliveryOption = Valredor.getItinerary ().getDeliveryOption ();
            if (deliveryOption != null && deliveryOption.amount != null) {
                total = total.add (deliveryOption.amount);
            }
            
            formHelper.setText (R.id.confirmation_email, getResources ()
                .getString (R.string.sent_confirmation_to)
                + sb.toString ());
            formHelper.setText (R.id.confirmation_total,
                Valredor.formatCurrency (total));
            formHelper
                .setText (R.id.confirmation_card, reservation.getCardDescription ());
        }
            break;
        }
    }
    
    @Override
    protected final String [] getBroadcastActions () {
        // Lists the same six actions that handleBroadcast branches on.
        return new String [] { "com.valredor.rider.PayReservationResponse",
            "com.valredor.rider.PayReservationFailed",
            "com.valredor.rider.ReservationFailed",
            "com.valredor.rider.CreateReservationResponse",
            "com.valredor.rider.LookupLowFareResponse",
            "com.valredor.rider.LowFareFailed", };
    }
    
    /**
     * Unchecks the terms box before opening the FAQ, so after reading it the user must accept the
     * terms again before purchaseTickets proceeds.
     */
    public void showFaq (View v) {
        ((CompoundButton) getFormView ().findView (R.id.accept_terms_button))
            .setChecked (false);
        ValredorIntent intent = new ValredorIntent ("com.valredor.rider.ShowFAQ");
        intent.putExtra ("faqCodes", Valredor.getItinerary ().getFaqCodes ());
        startActivity (intent);
    }
}
