package com.valredor.rider;

import android.support.v4.view.ViewPager;

/**
 * Keeps the station details' current info page, which is saved with the screen's state.
 */
public class InfoPanelListener extends ViewPager.SimpleOnPageChangeListener {
    private final StationDetailActivity activity;

    public InfoPanelListener(StationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.infoPage = position;
    }
}
