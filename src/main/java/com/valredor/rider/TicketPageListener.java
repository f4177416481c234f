package com.valredor.rider;

import android.support.v4.view.ViewPager;

/**
 * Makes the eTicket page the user swipes to the screen's current ticket.
 */
public class TicketPageListener extends ViewPager.SimpleOnPageChangeListener {
    private final ETicketActivity activity;
    private final TicketPagerAdapter adapter;

    public TicketPageListener(ETicketActivity activity, TicketPagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        activity.showTicket(adapter, position);
    }
}
