/*
 * Builds a vertical two-line row in code: the route on the first line, and the departure date,
 * reservation number and status on the second. bind must run before any tap, because onClick reads
 * the activity and trip that bind stores. The same view can be rebound to another trip.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valredor.rider.model.Trip;
import com.valredor.rider.util.DateFormatter;

/**
 * A row of the My Trips list: route, departure day and reservation number of one trip. A tap
 * opens the trip's details.
 */
public class TripSummaryView extends BaseLinearLayout implements View.OnClickListener {
  private final TextView route;
  private final TextView details;
  private Activity activity;
  private Trip trip;

  public TripSummaryView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    // Ten density-independent pixels: at a density of 1.5 this gives 15 px, and the cast truncates
    // any fraction.
    int padding = (int) (10 * getResources().getDisplayMetrics().density);
    setPadding(padding, padding, padding, padding);
    route = new RobotoTextView(context);
    details = new RobotoTextView(context);
    addView(route);
    addView(details);
    setOnClickListener(this);
  }

  public final void bind(Activity activity, Trip trip) {
    this.activity = activity;
    this.trip = trip;
    // A missing origin or destination leaves that side empty, so the route text still contains "
    // to ".
    String from = trip.origin == null ? "" : trip.origin.getDisplayName();
    String to = trip.destination == null ? "" : trip.destination.getDisplayName();
    route.setText(from + " to " + to);
    StringBuilder text = new StringBuilder(DateFormatter.formatDate(trip.departureDate));
    text.append("  RES# ").append(trip.pnrNumber);
    // Canceled is checked first, so a canceled eTicket trip shows only "(canceled)".
    if (trip.canceled) {
      text.append("  (canceled)");
    } else if (trip.eTicket) {
      text.append("  eTicket");
    }
    details.setText(text);
    // Screen readers get both lines plus the tap hint as one phrase.
    setContentDescription(route.getText() + ", " + text + ", Tap for more details");
  }

  @Override
  public void onClick(View v) {
    TripTeaser.showTripDetails(activity, trip.email, trip.pnrNumber);
  }
}
