package com.valredor.rider.ui;

import android.view.View;

/**
 * A tap on a collapsible journey's header shows or hides its segments.
 */
public class HeaderToggleListener implements View.OnClickListener {
  private final JourneyView journeyView;

  public HeaderToggleListener(JourneyView journeyView) {
    this.journeyView = journeyView;
  }

  @Override
  public void onClick(View v) {
    journeyView.toggleExpanded();
  }
}
