/*
 * Keeps the activity, email and reservation number given at construction and passes them to
 * TripTeaser.showTripDetails on every tap.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.view.View;

/**
 * A tap on a trip teaser opens the trip's details.
 */
public class TeaserClickListener implements View.OnClickListener {
  private final Activity activity;
  private final String email;
  private final String pnr;

  public TeaserClickListener(TripTeaser teaser, Activity activity, String email, String pnr) {
    this.activity = activity;
    this.email = email;
    this.pnr = pnr;
  }

  @Override
  public void onClick(View v) {
    // The tapped view is not consulted; the result depends only on the stored values.
    TripTeaser.showTripDetails(activity, email, pnr);
  }
}
