package com.valredor.rider;

import android.support.v4.view.ViewPager;

/**
 * For reservations with live status: each tab change asks for the latest status and news, which
 * update the reservation the tabs show.
 */
public class TabChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TripDetailsActivity activity;

    public TabChangeListener(TripDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupReservationNews");
        // The reply is accepted only with the screen's own request id.
        intent.copyRequestId(activity.getIntent());
        Valredor.storeResponse(intent, activity.reservation);
        activity.startService(intent);
    }
}
