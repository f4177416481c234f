package com.valredor.rider;

import android.support.v4.view.ViewPager;

/**
 * Keeps the station details' current hours page, which is saved with the screen's state.
 */
public class HoursPanelListener extends ViewPager.SimpleOnPageChangeListener {
    private final StationDetailActivity activity;

    public HoursPanelListener(StationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.hoursPage = position;
    }
}
