/*
 * Shows one passenger with a title from their role or discount, their name and a discount spinner.
 * This view listens to the spinner itself. A new selection either applies the discount and asks
 * the hosting ItineraryActivity to look up the fare again, or opens a details screen so more
 * discount information can be entered.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.ItineraryActivity;
import com.valredor.rider.R;
import com.valredor.rider.model.Discount;
import com.valredor.rider.model.Passenger;

/**
 * A view that shows a passenger and lets them pick a discount.
 */
public class PassengerSummary extends BaseRelativeLayout implements
    AdapterView.OnItemSelectedListener {
  /**
   * Set by setPassenger, which must run before any spinner selection reaches onItemSelected.
   */
  Passenger passenger;
  private HintSpinner discountSpinner;

  public PassengerSummary(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final Passenger getPassenger() {
    return passenger;
  }

  /**
   * Sets the summary passengers to use for the view.
   *
   * @param p
   *            Set the passenger.
   */
  public final void setPassenger(Passenger p) {
    FormHelper vh = getViewHelper();
    this.passenger = p;

    // The primary contact always gets the primary adult title. Everyone else gets the infant,
    // child or adult label from the startup attributes, with adult as the fallback.
    if (p.isPrimaryContact()) {
      vh.setTitle(getResources().getString(R.string.primary_adult));
    } else {
      Discount discount = p.getDiscount();

      if (discount.isInfant()) {
        vh.setTitle(Valredor.getStartupAttributes().getInfantDiscount().label);
      } else if (discount.isChild()) {
        vh.setTitle(Valredor.getStartupAttributes().getChildDiscount().label);
      } else {
        vh.setTitle(Valredor.getStartupAttributes().getAdultDiscount().label);
      }
    }

    String name = p.getFullName();

    // A null or empty name leaves the field as the layout set it.
    if (name != null && name.length() > 0) {
      vh.setText(R.id.passenger_field, name);
    }

    discountSpinner = vh.getSpinner(R.id.discount_spinner);
    // The spinner is kept in a field so onItemSelected can read the chosen option by position.
    BillingFields.populateDiscounts(discountSpinner, p, p.getDiscount(), R.string.select, true);
    discountSpinner.setOnItemSelectedListener(this);

    // The extra touch and key listeners go on only when the passenger has neither a discount
    // number nor discount details.
    if (p.getDiscountNumber() == null && p.getDiscountDetails() == null) {
      discountSpinner.setOnTouchListener(
        new DiscountTouchListener(this));
      discountSpinner.setOnKeyListener(
        new DiscountKeyListener(this));
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // Requires this view to be hosted in an ItineraryActivity; any other context makes this cast
    // throw.
    ItineraryActivity context = (ItineraryActivity) getContext();
    SpinnerOption so = (SpinnerOption) discountSpinner.getItemAtPosition(pos);

    // If we chose the same option, just return
    if (passenger.getDiscount().code.equals(so.getValue())) {
      // Choosing the passenger's current discount again does nothing, so neither a fare lookup nor
      // the details screen is triggered.
      return;
    }

    // When changeDiscount accepts the code, the cached fare is cleared before a new low-fare
    // lookup, so the old price is not reused.
    if (passenger.changeDiscount(so.getValue())) {
      // The discount was applied, so refresh the fare
      passenger.clearFare();
      context.lookupLowFare();
    } else {
      // Otherwise ask for discount details
      ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowPassengerDetails");
      Valredor.storeResponse(intent, passenger);
      // The passenger travels with the intent, and the result returns to the activity under
      // request code 1003.
      context.startActivityForResult(intent, 1003);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
