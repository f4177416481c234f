package com.valredor.rider.ui;

import android.app.Activity;
import android.view.View;

/**
 * A tap on a trip teaser's ticket icon opens the eTicket, or the trip's details for a paper
 * ticket.
 */
public class TeaserIconClickListener implements View.OnClickListener {
  private final boolean hasETicket;
  private final Activity activity;
  private final String email;
  private final String pnr;

  public TeaserIconClickListener(TripTeaser teaser, boolean hasETicket, Activity activity, String email, String pnr) {
    this.hasETicket = hasETicket;
    this.activity = activity;
    this.email = email;
    this.pnr = pnr;
  }

  @Override
  public void onClick(View v) {
    if (hasETicket) {
      TripTeaser.showETicket(activity, email, pnr);
    } else {
      TripTeaser.showTripDetails(activity, email, pnr);
    }
  }
}
