/*
 * Shows an existing booking for changes and requests a change quote before the user can pick one.
 * onCreate binds through onNewIntent, which draws the header, the journeys with change and upgrade
 * controls, the passengers and the alert summary, then starts the LookupChangeQuote service when
 * the intent action asks for it. The quote reply arrives as a broadcast: handleBroadcast rebuilds
 * the delivery option list from the shared itinerary, selects a default, shows the new purchase
 * price and enables the Select footer. onCreate and onResume both go home when Valredor holds no
 * itinerary.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.NotificationPreferences;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.BaseRelativeLayout;
import com.valredor.rider.ui.DeliveryOptionChoice;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.ItineraryUpdate;
import com.valredor.rider.ui.JourneyView;
import com.valredor.rider.ui.PassengerList;
import com.valredor.rider.ui.PriceBreakdown;
import com.valredor.rider.ui.PriceBreakdownSection;
import com.valredor.rider.ui.PriceFooter;

import java.math.BigDecimal;
import java.util.List;

// Shows modify itinerary details and lets passenger choose a quote.
public class ModifyItineraryActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Valredor.getItinerary() == null) {
      goHome(false);
      return;
    }

    setTitle(R.string.modify_itinerary_title);
    setContentView(R.layout.modify_itinerary_main);

    FormHelper form = getFormView();
    form.setText(R.id.select_button, "Payment");

    // Binding lives in onNewIntent so the first intent and any later ones follow the same path.
    onNewIntent(getIntent());
    PriceFooter footer = (PriceFooter)findViewById(R.id.price_container);
    // The Select button is set after binding; it stays disabled until a quote reply calls
    // setItineraryUpdating(false).
    footer.setButton(R.string.select, new SelectQuoteClickListener(this));

    setPriceFooterEnabled(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The itinerary is checked again on each resume, not only at creation.
    if (Valredor.getItinerary() == null) {
      goHome(false);
      return;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Stored first so that getIntent() below reads this intent's action.
    setIntent(intent);
    Itinerary booking = Valredor.getItinerary();
    View headerView = findViewById(R.id.header);
    HeaderBinder.bind(this, headerView, booking.getFareQuery());

    Journey returnJourney = booking.getReturnJourney();
    // Round trip is decided by whether a return journey exists.
    boolean roundTrip = returnJourney != null;

    Reservation next = booking.getReservation();
    // The reservation's changeable flag and its upgrade permission are passed to both journey
    // views.
    boolean changeable = next.details.changeable;

    JourneyView departureJourneyView = (JourneyView)findViewById(R.id.departure_journey);
    departureJourneyView.setJourney(booking.getDepartureJourney(), changeable, roundTrip, next.allowsUpgrade(), false);
    // The return journey view is bound only for round trips; its visibility is not changed here.
    if (roundTrip) {
      JourneyView returnJourneyView = (JourneyView)findViewById(R.id.return_journey);
      returnJourneyView.setJourney(returnJourney, changeable, true, next.allowsUpgrade(), false);
    }

    PassengerList passengerList = (PassengerList)findViewById(R.id.passengers);
    passengerList.setPassengers(booking.getPassengers());

    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    LinearLayout features = (LinearLayout)findViewById(R.id.notifications);
    // Cleared so that binding a new intent does not stack notification rows.
    features.removeAllViews();

    Passenger passenger = booking.getPrimaryPassenger();

    BaseRelativeLayout more = (BaseRelativeLayout)inflater.inflate(R.layout.details_notification, null);
    NotificationPreferences notifications = booking.getNotificationPreferences();
    // The message is null when there are no notification preferences or when describe returns
    // null; in that case the section and its title are hidden.
    String message =
        notifications != null ?
            notifications.describe(this, passenger.getContactEmail(), passenger.getContactPhone())
            : null;

    if (message != null) {
      more.getViewHelper().setText(R.id.text, message);
      features.addView(more);
    } else {
      features.setVisibility(View.GONE);
      findViewById(R.id.notifications_title).setVisibility(View.GONE);
    }

    // Only the ShowModifyItinerary action requests a quote; any other action just logs the intent.
    if (getIntent().getAction().equals("com.valredor.rider.ShowModifyItinerary")) {
      // The footer is disabled and its price hidden before the service starts.
      setItineraryUpdating(true);
      ValredorIntent modifyIntent = new ValredorIntent("com.valredor.rider.LookupChangeQuote");
      modifyIntent.copyRequestId(getIntent());

      startService(modifyIntent);

    } else {
      Valredor.logger.debug("*** " + getIntent());
    }
  }

  @Override
  public final int getMenuResId() {
    return R.menu.cancel;
  }

  private void updateNewPurchasePrice() {
    Itinerary booking = Valredor.getItinerary();
    PriceBreakdown pv = (PriceBreakdown)findViewById(R.id.price_breakdown);
    pv.bindOrder(booking, false, true, false);

    FormHelper form = getFormView();
    form.setText(R.id.price_breakdown_title, getString(R.string.new_purchase_price));
    form.show(R.id.price_summary_title);

    PriceFooter footer = (PriceFooter)findViewById(R.id.price_container);
    // The footer label and price are set again here, after setItineraryUpdating(true) hid them.
    BigDecimal price = booking.getTotalPrice();
    footer.setEstimatedLabel(R.string.price);
    footer.setEstimatedPrice(price);
  }

  public void onCancel(MenuItem item) {
    // Asks for confirmation; the answer is handled by CancelModifyListener.
    Valredor.showYesNoDialog(this, getString(R.string.cancel_modify_title),
        getString(R.string.cancel_modify_message),
        new CancelModifyListener(this));
  }

  public void showDelayNotificationText(View view) {
    Valredor.showHtmlDialog(this, getString(R.string.notification_help_title), getString(R.string.notification_help_body));
  }

  // callback for entering shipping address when hard-copy option selected
  public void showAddressForm(View v) {
    Intent i = new ValredorIntent("com.valredor.rider.ShowAddressActivity");
    i.putExtra("isMailingAddress", true);
    startActivity(i);
  }

  private void setPriceFooterEnabled(boolean enable) {
    PriceFooter footer = (PriceFooter)findViewById(R.id.price_container);
    footer.setEnabled(enable);
  }

  public void togglePriceBreakdown(View v) {
    // intentionally empty
  }

  /**
   * Follows the same steps as the purchase screen, but other charges are populated with true and
   * the new purchase price is refreshed at the end.
   */
  public void selectDeliveryOption(View choiceButton) {
    //  Hide other charges when delivery option is changed
    PriceBreakdownSection otherContainer = (PriceBreakdownSection)findViewById(R.id.other_charges);
    otherContainer.setVisibility(View.GONE);

    // uncheck all delivery option radiobuttons
    ViewGroup deliveryOptionsContainer = (ViewGroup)findViewById(R.id.delivery_option_list);
    // Only one row stays checked: all rows are cleared, then the tapped button's parent row is
    // checked.
    for (int i = 0; i < deliveryOptionsContainer.getChildCount(); i++) {
      ((DeliveryOptionChoice)deliveryOptionsContainer.getChildAt(i)).uncheck();
    }
    ((DeliveryOptionChoice)choiceButton.getParent()).check();

    // set selected delivery option into booking
    DeliveryOption option = (DeliveryOption)choiceButton.getTag();
    otherContainer.populateOtherCharges(option, true);
    // Stored before updateNewPurchasePrice reads the booking total.
    Valredor.getItinerary().setDeliveryOption(option);

    if (option.requiresAddress) {
      getFormView().show(R.id.show_address_button);
    } else {
      getFormView().hide(R.id.show_address_button);
    }

    updateNewPurchasePrice();
  }

  public void changeJourney(View tagView) {
    ValredorIntent i = new ValredorIntent("com.valredor.rider.ShowModifySearch");
    // The tag must be a Journey; it is stored as the journey to change before the search screen
    // opens.
    Journey j = (Journey)tagView.getTag();
    Valredor.getItinerary().setJourneyToChange(j);
    startActivity(i);
  }

  public void upgradeSegment(View tagView) {
    Segment segment = (Segment)tagView.getTag();
    Valredor.getItinerary().setSegmentToUpgrade(segment);

    ValredorIntent i = new ValredorIntent("com.valredor.rider.ShowTripOptions");
    i.putExtra("isModify", true);
    // LegReturn tells the next screen whether the segment belongs to the return journey.
    i.putExtra("LegReturn", segment.getJourney().isReturn);
    startActivity(i);
  }

  @Override
  protected final void handleBroadcast(Context context, Intent intent) {
    if ("com.valredor.rider.LookupChangeQuoteResponse".equals(intent.getAction())) {
      // Delivery options are read from the shared itinerary, not from the broadcast.
      Itinerary booking = Valredor.getItinerary();

      ViewGroup deliveryOptionList = (ViewGroup)findViewById(R.id.delivery_option_list);
      // Cleared so that a repeated quote does not duplicate rows.
      deliveryOptionList.removeAllViews();

      List<DeliveryOption> list = booking.getDeliveryOptions();
      DeliveryOption defaultOption = booking.getDeliveryOption();

      if (list != null && list.size() > 0) {
        for (DeliveryOption option : list) {

          View.inflate(this, R.layout.delivery_option_choice, deliveryOptionList);

          final DeliveryOptionChoice child =
              (DeliveryOptionChoice)deliveryOptionList.getChildAt(deliveryOptionList.getChildCount() - 1);
          child.bind(option);

          // With no stored option, the first row is selected; with one, the row whose code
          // matches. Example: options A and B with B stored select only B. With none stored, only
          // A is selected, because defaultOption stays null after A is stored.
          if (defaultOption == null) {
            if (deliveryOptionList.getChildCount() == 1) {
              selectDeliveryOption(child.getRadioButton());
            }
          } else if (defaultOption.code.equals(option.code)) {
            selectDeliveryOption(child.getRadioButton());
          }
        }
      }

      updateNewPurchasePrice();

      // Re-enables the Select footer once the options and price are in place.
      setItineraryUpdating(false);

    } else if ("com.valredor.rider.LookupChangeQuoteFailed".equals(intent.getAction())) {
      // On failure only the progress bar is hidden; the footer stays disabled because
      // setItineraryUpdating(false) is not called.
      findViewById(R.id.progress_bar).setVisibility(View.GONE);
      if (intent.hasExtra("error")) {
        String error = intent.getStringExtra("error");
        String errorCode = intent.getExtras().getString("errorCode");
        Valredor.showMessageDialog(this, error, errorCode, true);
      } else {
        Valredor.showResourceDialog(this, R.string.error_title, R.string.low_fare_error_message, true);
      }
    }
  }

  private void setItineraryUpdating(boolean updating) {
    // While updating, the estimated price and label are hidden; updateNewPurchasePrice sets them
    // again after a reply.
    if (updating) {
      PriceFooter pf = (PriceFooter)findViewById(R.id.price_container);
      pf.hideEstimatedPrice();
      pf.hideEstimatedLabel();
      ((ItineraryUpdate)findViewById(R.id.itinerary_update)).showLoading();
      setPriceFooterEnabled(false);
    } else {
      ((ItineraryUpdate)findViewById(R.id.itinerary_update)).hideLoading();
      setPriceFooterEnabled(true);
    }
  }

  @Override
  protected final String[] getBroadcastActions() {
    // Each action here has a branch in handleBroadcast.
    return new String[] {"com.valredor.rider.LookupChangeQuoteResponse", "com.valredor.rider.LookupChangeQuoteFailed"};
  }
}
