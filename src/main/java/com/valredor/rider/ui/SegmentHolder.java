package com.valredor.rider.ui;

import android.view.View;
import android.widget.Button;

/**
 * The views of one segment row (itinerary_segment_row_layout), filled by HeaderBinder.bindSegment.
 */
public class SegmentHolder {
  public View overview;
  public RouteContainer routeContainer;
  public Button upgradeButton;
  public RobotoTextView arrivalDay, arrivalTime, departureDay, departureTime;
  public StationView origin, segment, destination;
  public AmenityIcons amenities;
}
