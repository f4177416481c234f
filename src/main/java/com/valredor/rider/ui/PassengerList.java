/*
 * Fills a vertical layout with one inflated row per passenger. Each row shows a name with its
 * discount label, a rewards line and a border document label, and gets an accessibility
 * description. setPassengers adds all top-level passengers first and their connecting passengers
 * after, so connected passengers come last.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.R;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.TravelDocument;

import java.util.List;

/**
 * A view that shows a list of passengers.
 */
public class PassengerList extends BaseLinearLayout {
  public PassengerList(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sets the summary passengers to use for the view.
   */
  public final void setPassengers(List<Passenger> passengers) {
    // Clears the old rows, so each call replaces the list rather than adding to it.
    this.removeAllViews();

    // Add the parents first (so we get the numbering scheme right)
    for (Passenger passenger : passengers) {
      addPassenger(passenger);
    }

    // Now add the children
    for (Passenger passenger : passengers) {
      // Connecting passengers come after all top-level ones. For example, A with connecting
      // passenger a, followed by B, gives the rows A, B, a.
      if (passenger.hasConnectingPassenger()) {
        addPassenger(passenger.getConnectingPassenger());
      }
    }
  }

  /**
   * Builds one row and appends it at the end of this layout.
   */
  private void addPassenger(Passenger passenger) {
    BaseLinearLayout passengerLayout = (BaseLinearLayout) inflate(getContext(), R.layout.details_passenger, null);

    // Set the passenger string
    StringBuilder passengerInfo = new StringBuilder();
    passengerInfo.append(passenger.getFullName());
    // The name line reads as the full name and the discount label in parentheses, for example "Jo
    // Doe (Adult)".
    passengerInfo.append(" (").append(passenger.getDiscount().label).append(")");

    // Set the passenger text
    FormHelper vh = passengerLayout.getViewHelper();
    vh.setText(R.id.name, passengerInfo.toString());

    View child = vh.findView(R.id.name);
    StringBuilder sb = new StringBuilder();

    if (passenger.getDiscount().isAdult()) {
      sb.append("Adult ");
    } else if (passenger.getDiscount().isChild()) {
      sb.append("Child ");
    } else if (passenger.getDiscount().isInfant()) {
      sb.append("Infant ");
    }

    sb.append(" passenger, ").append(passenger.getFullName());

    if (passenger.isRewardsMember()) {
      sb.append(", an valredor guest rewards member.");
    }

    TravelDocument doc = passenger.getDocument();

    // Document text is added only when both the document and its type are present.
    if (doc != null && doc.documentType != null) {
      sb.append(doc.documentType.getName());
      sb.append(" is needed for border crossing");
    }

    child.setContentDescription(sb.toString());

    // Set the valredor guest rewards information
    if (passenger.getRewardsNumber() != null) {
      // A rewards number gives a fixed label; without one the text is set to null.
      vh.setText(R.id.rewards, "Valredor Guest Rewards Member");
    } else {
      vh.setText(R.id.rewards, null);
    }

    // Show the document details
    TravelDocument d = passenger.getDocument();
    StringBuilder docInfo = new StringBuilder();

    if (d != null) {
      if (d.documentType != null) {
        docInfo.append(d.documentType.getName()).append(": ");
      }

      if (d.citizenship != null) {
        docInfo.append(d.citizenship.getCode()).append("-");
        docInfo.append(d.number);
      }
    }

    // The label joins "type: " with "citizenship code-number". For example, type "Passport", code
    // "X" and number "123" give "Passport: X-123". Trimming removes the trailing space when only
    // the type is known.
    String documentLabel = docInfo.toString().trim();

    if (documentLabel.length() > 0) {
      vh.setText(R.id.border_document, documentLabel);
    } else {
      // A passenger with neither a document type nor a citizenship gets an empty label, and the
      // field is hidden.
      vh.hide(R.id.border_document);
    }

    // add the row
    addView(passengerLayout);
  }
}
