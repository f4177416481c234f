package com.valredor.rider.ui;

import android.view.View;

/**
 * A tap on a station's icon opens the station's details, where its news is shown too.
 */
public class StationIconClickListener extends StationClickListener {
  public StationIconClickListener(StationView stationView) {
    super(stationView);
  }
}
