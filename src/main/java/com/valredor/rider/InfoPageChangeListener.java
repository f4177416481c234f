package com.valredor.rider;

import android.support.v4.view.ViewPager;

/**
 * Station details tabs: tab 0 shows the info pages, tab 1 the opening hours.
 */
public class InfoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final StationDetailActivity activity;

    public InfoPageChangeListener(StationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabIndex = position;
        if (position == 0) {
            activity.showInfoView();
        } else {
            activity.showHoursView();
        }
    }
}
