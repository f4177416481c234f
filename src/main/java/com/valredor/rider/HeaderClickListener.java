package com.valredor.rider;

import android.view.View;

/**
 * Debug builds only: a tap on the station header shows the station's stored code and position.
 */
public class HeaderClickListener implements View.OnClickListener {
    private final StationDetailActivity activity;

    public HeaderClickListener(StationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Valredor.showInfoDialog(activity, activity.station.getLabel(), activity.station.getNavigationQuery(), null);
    }
}
