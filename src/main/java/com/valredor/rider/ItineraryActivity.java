/*
 * Displays the booking held in Valredor's shared itinerary (header, journeys, passengers, alert
 * settings) and runs a fare refresh before purchase. lookupLowFare disables the price footer and
 * starts the LookupLowFare service. The reply arrives as a broadcast in handleBroadcast, which
 * applies the fare, rebuilds the delivery option list, picks the booking's option or else the
 * first one, refreshes the totals and re-enables the footer. Choosing a delivery option goes
 * through selectDeliveryOption, which stores it in the itinerary and recomputes the price. The
 * initialLoad flag separates the first fare reply from later ones and decides whether a failure
 * discards the itinerary.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.LowFareResponse;
import com.valredor.rider.model.NotificationPreferences;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.ui.DeliveryOptionChoice;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.HintSpinner;
import com.valredor.rider.ui.ItineraryUpdate;
import com.valredor.rider.ui.JourneyView;
import com.valredor.rider.ui.PassengerSummary;
import com.valredor.rider.ui.PriceBreakdown;
import com.valredor.rider.ui.PriceBreakdownSection;
import com.valredor.rider.ui.PriceFooter;

import java.util.List;

// Activity that shows itinerary and notification info, and lets user pay
public class ItineraryActivity extends BaseActivity {

  /**
   * Only a successful fare reply clears this flag. While it is true, a non-promo lookup failure
   * clears the itinerary and a price change raises no warning.
   */
  private boolean initialLoad = true; // set to false after first asynch delivery options refresh

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Setup stops here when requireItinerary() returns true; the rest of onCreate reads the shared
    // itinerary without null checks.
    if (requireItinerary()) return;
    Itinerary booking = Valredor.getItinerary();

    setContentView(R.layout.itinerary_main);
    setTitle(R.string.your_itinerary);

    // set title bar header
    FareQuery fareRequest = Valredor.getItinerary().getFareQuery();
    View headerView = findViewById(R.id.header);
    HeaderBinder.bind(this, headerView, fareRequest);
    // Round-trip fare queries swap the header background; one-way queries keep the layout's
    // default image.
    if (fareRequest.isRoundTrip()) {
      ImageView imageView = (ImageView)headerView.findViewById(R.id.route_header_bg);
      imageView.setImageResource(R.drawable.home_screen_roundtrip);
    }

    // set notification type choices and select preferred option
    HintSpinner notificationTypes = (HintSpinner)findViewById(R.id.notification_type);
    notificationTypes.setOptionsWithHint(R.string.delay_alert, Valredor.getNotificationTypeTable().getLabels(), true);
    notificationTypes.setOnItemSelectedListener(new NotificationTypeListener(this));

    // set notification time choices and select preferred option
    HintSpinner notificationPeriods = (HintSpinner)findViewById(R.id.notification_period);
    notificationPeriods.populateNotificationTimes();
    notificationPeriods.setOnItemSelectedListener(new NotificationPeriodListener(this));

    // format price summary
    PriceFooter pv = (PriceFooter)findViewById(R.id.price_container);
    pv.setEstimatedLabel(R.string.price);
    pv.setButton(R.string.purchase, new PurchaseClickListener(this));
    // The purchase button starts disabled; setItineraryUpdating(false) enables it once a fare
    // reply, a promo rejection or a later-load failure is handled.
    pv.setEnabled(false);
    // This estimated price stays on screen until updatePriceSummary replaces it with the booking's
    // total after a fare reply.
    pv.setEstimatedPrice(Valredor.getItinerary().getEstimatedPrice());

    boolean roundTrip = booking.isRoundTrip();

    JourneyView departureJourneyView = (JourneyView)findViewById(R.id.departure_journey);
    departureJourneyView.setJourney(booking.getDepartureJourney(), false, roundTrip, false, true);
    JourneyView returnJourneyView = (JourneyView)findViewById(R.id.return_journey);
    Journey returnJourney = booking.getReturnJourney();
    // For one-way bookings the return view is hidden rather than left empty.
    if (returnJourney != null) {
      returnJourneyView.setJourney(returnJourney, false, roundTrip, false, true);
      returnJourneyView.setVisibility(View.VISIBLE);
    } else {
      returnJourneyView.setVisibility(View.GONE);
    }

    Account session = Valredor.getSession();
    // With a logged-in session the account is attached to the primary passenger; without one the
    // passenger is left unchanged.
    if (session != null) booking.getPrimaryPassenger().setAccount(session);

    // Cross-border trips turn off alerts for the primary passenger before the dialog is shown.
    if (booking.isInternational()) {
      booking.getPrimaryPassenger().setAlertsEnabled(false);
      Valredor.showResourceDialog(this, R.string.error_title, R.string.crosses_border, false);
    }

    // Only an intent with the ShowItinerary action starts a fare lookup here; equals is called on
    // the action, so the starting intent must carry one.
    if (getIntent().getAction().equals("com.valredor.rider.ShowItinerary")) lookupLowFare();
  }

  /**
   * Asks for confirmation first; what happens on the answer is left to CancelBookingListener.
   */
  public void onCancel(MenuItem item) {
    Valredor.showYesNoDialog(this, getString(R.string.cancel_booking_title),
        getString(R.string.cancel_booking_message),
        new CancelBookingListener(this));
  }

  @Override
  public final int getMenuResId() {
    return R.menu.cancel;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (requireItinerary()) return;

    registerReceivers();
    // Passenger summaries are rebuilt on every resume so changes made in other screens show up.
    populatePassengers();

    Itinerary booking = Valredor.getItinerary();
    FormHelper form = getFormView();
    Passenger passenger = booking.getPrimaryPassenger();

    // refresh the fare when the starting intent asks for it
    if (getIntent().getBooleanExtra("fetchUpdatedFare", false)) {
      // The extra is read from the starting intent, so the fare is fetched again on every resume
      // for as long as that intent carries fetchUpdatedFare set to true.
      lookupLowFare();
    }

    updateNotificationViews();
    // Rebuilds the options menu, whose resource comes from getMenuResId.
    invalidateOptionsMenu();
  }

  // Shows the chosen notification type and period, and where the alert will be sent
  final void updateNotificationViews() {
    // The spinner positions used below are tied to the order of entries set up in onCreate: 2 for
    // text alerts, 1 for email, 0 for neither.
    FormHelper form = getFormView();
    NotificationPreferences notificationPrefs = Valredor.getItinerary().getNotificationPreferences();
    Passenger passenger = Valredor.getItinerary().getPrimaryPassenger();

    // Shared prefix for the destination line; at most one branch below appends to it, adding
    // either the mobile number or the email.
    StringBuilder sb = new StringBuilder("Alert will be sent to ");
    String period = notificationPrefs.getPeriod();
 
    
    // A stored period is selected only when the prefs report one and its value is non-null;
    // otherwise the period spinner falls back to position 0.
    if (notificationPrefs.hasPeriod() && period != null) {
      HintSpinner spinner = form.getSpinner(R.id.notification_period);
      spinner.selectValue(notificationPrefs.getPeriod());
      
    } else {
      HintSpinner spinner = form.getSpinner(R.id.notification_period);
      spinner.setSelection(0);
    }
    
    if (notificationPrefs.isTextAlert()) {
      HintSpinner spinner = form.getSpinner(R.id.notification_type);
      spinner.setSelection(2);
      // A text alert with no mobile number shows a prompt instead of a destination, and the same
      // holds for email alerts below.
      if (!passenger.hasMobilePhone()) {
        form.setText(R.id.notification_text, getString(R.string.no_mobile_phone_blurb));
      } else {
        String phoneText = sb.append(passenger.getMobilePhone()).toString();
        form.setText(R.id.notification_text, phoneText);
      }

    } else if (notificationPrefs.isEmailAlert()) {
      String email = passenger.getEmail();
      HintSpinner spinner = form.getSpinner(R.id.notification_type);
      spinner.setSelection(1);
      if (!passenger.hasEmail()) {
        form.setText(R.id.notification_text, getString(R.string.no_email_blurb));
      } else {
        String emailText = sb.append(email).toString();
        form.setText(R.id.notification_text, emailText);
      }

    } else {
      // With no alert type chosen, both spinners reset to position 0, even if a period was
      // selected above.
      form.setText(R.id.notification_text, getString(R.string.default_notification_comment));
      HintSpinner spinner = form.getSpinner(R.id.notification_type);
      spinner.setSelection(0);
      spinner = form.getSpinner(R.id.notification_period);
      spinner.setSelection(0);
    }
  }

  // Show summary views for original passengers and embedded ConnectingPassengers.
  private void populatePassengers() {
    Itinerary booking = Valredor.getItinerary();
    ViewGroup passengerListView = (ViewGroup)findViewById(R.id.passenger_list);
    // Cleared first because this runs on every resume and after request 1002, and would otherwise
    // append duplicate summaries.
    passengerListView.removeAllViews();

    // show summaries for passengers on original booking
    List<Passenger> list = booking.getPassengers();
    for (Passenger p : list) {
      addPassengerSummary(passengerListView, p);
    }

    // then show their connecting passengers, if any
    for (Passenger p : list) {
      // Connecting passengers are listed after all the original ones: for passengers A and B,
      // where B has connecting passenger C, the order is A, B, C.
      if (p.hasConnectingPassenger()) addPassengerSummary(passengerListView, p.getConnectingPassenger());
    }
  }

  private void addPassengerSummary(ViewGroup parent, Passenger p) {
    LayoutInflater inflater = getLayoutInflater();
    // Inflated without a parent and added below; the layout's root must be a PassengerSummary for
    // this cast.
    PassengerSummary summary = (PassengerSummary)inflater.inflate(R.layout.itinerary_passengers, null);
    summary.setPassenger(p);
    parent.addView(summary);
  }

  public void showPassengerDetails(View viewBasedOnClickedImage) {
    // The clicked view's direct parent must be the PassengerSummary row, which supplies the
    // passenger passed on.
    PassengerSummary view = (PassengerSummary)viewBasedOnClickedImage.getParent();

    ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowPassengerDetails");
    Valredor.storeResponse(intent, view.getPassenger());
    // Request code 1003 routes the result to the fare-refresh branch in onActivityResult.
    startActivityForResult(intent, 1003);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);

    // For request 1002 the session account is reapplied to the itinerary and the passenger rows
    // are rebuilt; the itinerary may be null at this point, hence the check.
    if (requestCode == 1002) {
      invalidateOptionsMenu();
      if (Valredor.getItinerary() != null) {
        Valredor.getItinerary().applyAccount(Valredor.getSession());
        populatePassengers();
      }
    }

    // Handle the updated fare if we're returning from passenger activity
    else if (requestCode == 1003) {
      // The detail screen may return no data, so result is checked before fetchUpdatedFare is
      // read.
      if (result != null && result.getBooleanExtra("fetchUpdatedFare", false)) {
        lookupLowFare();
      }
    }
  }

  public void togglePriceBreakdown(View viewBasedOnClickedImage) {
    // intentionally empty
  }

  // callback for clicking "Enter code" in promo case
  public void showPromoDialog(View view) {
    Valredor.showPromoDialog(this, "Enter Promo Code");
  }

  public void showDeliveryOptionDetails(View optionTag) {
    // The tapped view's tag must be a String, which is passed to showInfoPage.
    Valredor.showInfoPage(this, (String)optionTag.getTag());
  }

  public void selectDeliveryOption(View choiceButton) {
    //  Hide other charges when delivery option is changed
    PriceBreakdownSection otherContainer = (PriceBreakdownSection)findViewById(R.id.other_charges);
    // Other charges are hidden first, before populateOtherCharges receives the new option.
    otherContainer.setVisibility(View.GONE);

    // uncheck all delivery option radiobuttons
    ViewGroup deliveryOptionsContainer = (ViewGroup)findViewById(R.id.delivery_option_list);
    // Every row is unchecked before the chosen one is checked, so at most one delivery option
    // appears selected.
    for (int i = 0; i < deliveryOptionsContainer.getChildCount(); i++) {
      ((DeliveryOptionChoice)deliveryOptionsContainer.getChildAt(i)).uncheck();
    }
    ((DeliveryOptionChoice)choiceButton.getParent()).check();

    // set selected delivery option into booking
    DeliveryOption option = (DeliveryOption)choiceButton.getTag();
    otherContainer.populateOtherCharges(option, false);
    // Stored in the booking before updatePriceSummary runs, because that method reads the
    // booking's total.
    Valredor.getItinerary().setDeliveryOption(option);

    // The address button is shown only for options that need a mailing address; showAddressForm
    // opens that form.
    if (option.requiresAddress) {
      getFormView().show(R.id.show_address_button);
    } else {
      getFormView().hide(R.id.show_address_button);
    }

    updatePriceSummary();
  }

  private void updatePriceSummary() {
    Itinerary booking = Valredor.getItinerary();
    PriceBreakdown pv = (PriceBreakdown)findViewById(R.id.price_breakdown);
    pv.bindOrder(booking, false, true, true);

    PriceFooter pf = (PriceFooter)findViewById(R.id.price_container);
    // Replaces the estimated price set in onCreate with the booking's total.
    pf.setEstimatedPrice(booking.getTotalPrice());
  }

  // callback for entering shipping address when hard-copy option selected
  public void showAddressForm(View v) {
    Intent i = new ValredorIntent("com.valredor.rider.ShowAddressActivity");
    i.putExtra("isMailingAddress", true);
    startActivity(i);
  }

  @Override
  protected final void handleBroadcast(Context context, Intent intent) {
    // A failure broadcast without an error extra gets a generic dialog and leaves the itinerary as
    // it is.
    if (intent.getAction().equals("com.valredor.rider.LowFareFailed")) {
      if (!intent.hasExtra("error")) {
        Valredor.showResourceDialog(this, R.string.error_title, R.string.low_fare_error_message, true);

      } else if (requireItinerary()) {
        return;

      } else {
        String error = intent.getStringExtra("error");
        String errorCode = intent.getStringExtra("errorCode");

        // a promo error code means the entered promo code was rejected
        String promoMessages[] = getResources().getStringArray(R.array.promo_errors);
        if (errorCode != null) {
          for (String message : promoMessages) {
            // A promo rejection is detected by substring: any entry of promo_errors contained in
            // errorCode counts as a match, and the first match ends handling.
            if (errorCode.indexOf(message) >= 0) {

              // display alert and clear the promo code
              setItineraryUpdating(false);
              Itinerary booking = Valredor.getItinerary();

              // Only the promo code is cleared; the rest of the itinerary and initialLoad stay
              // unchanged, so the user can try another code.
              booking.setPromoCode(null);
              Valredor.showMessageDialog(this, error, errorCode, false);
              return;
            }
          }
        }

        if (!initialLoad) {
          // if we're not starting fresh, show an alert window and continue to build on
          // the existing instance of ItineraryActivity
          setItineraryUpdating(false);
          Valredor.showMessageDialog(this, error, errorCode, false);

        } else {
          // the first fare lookup failed, so the itinerary is discarded
          Valredor.getItinerary().clear();
          Valredor.showMessageDialog(this, error, errorCode, true);
        }
      }

    } else if (intent.getAction().equals("com.valredor.rider.LookupLowFareResponse")) {
      if (requireItinerary()) return;

      Itinerary booking = Valredor.getItinerary();
      // requireData returns the reply payload, and a null result ends handling.
      LowFareResponse fareResponse = (LowFareResponse)requireData(intent);
      if (fareResponse == null) return;

      // A reply with no delivery options is rejected before the fare is applied, so the booking
      // keeps its previous fare.
      if (fareResponse.getDeliveryOptions().size() == 0) {
        Valredor.showResourceDialog(this, R.string.error_title, R.string.no_delivery_options, true);
        return;
      }

      // update reservation information
      boolean priceWasChanged = false;
      if (fareResponse != null) {
        // applyLowFare reports whether the price changed; that result matters only after the first
        // reply.
        if (booking.applyLowFare(fareResponse, false, false)) priceWasChanged = true;
      }

      // listener: select delivery option
      ViewGroup deliveryOptionList = (ViewGroup)findViewById(R.id.delivery_option_list);
      // Rebuilt from scratch on each reply so rows from an earlier lookup are not kept.
      deliveryOptionList.removeAllViews();

      List<DeliveryOption> list = booking.getDeliveryOptions();
      DeliveryOption defaultOption = booking.getDeliveryOption();

      if (list != null && list.size() > 0) {
        for (DeliveryOption option : list) {

          View.inflate(this, R.layout.delivery_option_choice, deliveryOptionList);
          // View.inflate appends the new row to the list, so it is the last child.
          final DeliveryOptionChoice child =
              (DeliveryOptionChoice)deliveryOptionList.getChildAt(deliveryOptionList.getChildCount() - 1);
          child.bind(option);

          // With no stored option, the first row is selected. Selecting it stores that option in
          // the booking, but defaultOption keeps its null value, so later rows are not selected.
          // Example: options A and B with no stored option select A. With a stored option, the row
          // with the same code is selected, and none is selected if no code matches.
          if (defaultOption == null) {
            if (deliveryOptionList.getChildCount() == 1) {
              selectDeliveryOption(child.getRadioButton());
            }
          } else if (defaultOption.code.equals(option.code)) {
            selectDeliveryOption(child.getRadioButton());
          }
        }
      }

      updatePriceSummary();
      setItineraryUpdating(false);

      // alert the user we have unfortunately increased the price on them
      if (priceWasChanged && !initialLoad) {
        // Shown only on the second and later replies that changed the price.
        Valredor.showResourceDialog(this, R.string.error_title, R.string.price_increase_warning);
      }

      initialLoad = false;
    }
  }

  private void setItineraryUpdating(boolean updating) {
    // The loading indicator and the purchase button are toggled together, so the footer is
    // disabled while a lookup runs.
    if (updating) {
      ((ItineraryUpdate)findViewById(R.id.itinerary_update)).showLoading();
      setPriceFooterEnabled(false);
    } else {
      ((ItineraryUpdate)findViewById(R.id.itinerary_update)).hideLoading();
      setPriceFooterEnabled(true);
    }
  }

  private void setPriceFooterEnabled(boolean enabled) {
    PriceFooter footer = (PriceFooter)findViewById(R.id.price_container);
    footer.setEnabled(enabled);
  }

  @Override
  protected final String[] getBroadcastActions() {
    // Each action here has a matching branch in handleBroadcast.
    return new String[] {"com.valredor.rider.LookupLowFareResponse", "com.valredor.rider.LowFareFailed"};
  }

  public final void lookupLowFare() {
    ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupLowFare");
    // The request id of the starting intent is copied onto the service request.
    intent.copyRequestId(getIntent());
    // The footer is disabled before the service starts; a reply or failure broadcast ends the
    // update.
    setItineraryUpdating(true);
    startService(intent);
  }

  public void showNotificationHelp(View view) {
    Valredor.showHtmlDialog(this, getString(R.string.notification_help_title), getString(R.string.notification_help_body));
  }
}
