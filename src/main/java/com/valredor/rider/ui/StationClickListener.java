/*
 * Turns a tap into a ValredorIntent with the ShowStationDetails action, carrying the row's stop
 * code, and starts it from the row's own context.
 */
package com.valredor.rider.ui;

import android.view.View;

import com.valredor.rider.ValredorIntent;

/**
 * A tap on a station row opens the station's details.
 */
public class StationClickListener implements View.OnClickListener {
  private final StationView stationView;

  public StationClickListener(StationView stationView) {
    this.stationView = stationView;
  }

  @Override
  public void onClick(View v) {
    ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowStationDetails");
    // The code is read at tap time, so a row rebound to another stop opens that stop.
    intent.putExtra("stationCode", stationView.stop.code);
    stationView.getContext().startActivity(intent);
  }
}
