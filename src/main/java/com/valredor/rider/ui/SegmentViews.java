/*
 * Holds public, mutable references to one card's widgets so a binder can fill them without
 * searching the layout again. No field is initialized here, so each stays null until assigned.
 */
package com.valredor.rider.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The views of one journey card (journey_card_segment), filled by HeaderBinder.bind.
 */
public class SegmentViews {
  public View overview, card;
  public RelativeLayout cardBody;
  public RobotoTextView cardMessage, arrivalScheduledDay, arrivalScheduledTime, duration, departureScheduledDay,
      departureScheduledTime;
  public RouteContainer routeContainer;
  public Button upgradeButton;
  public StationView originBlock, segmentBlock, destinationBlock;
  public AmenityIcons amenityIcons;
}
