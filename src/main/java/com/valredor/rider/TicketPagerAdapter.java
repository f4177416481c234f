package com.valredor.rider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.ETicketView;

/**
 * One eTicket page per segment of the eTicket screen's reservation. Each page shown also asks
 * Samsung Wallet, when it is installed, for that segment's ticket.
 */
public class TicketPagerAdapter extends BasePagerAdapter {
    private final ETicketActivity activity;

    public TicketPagerAdapter(ETicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.reservation.segments.size();
    }

    /**
     * @return the segment of the page, or null outside the pages
     */
    public final Segment getTicket(int position) {
        return position >= 0 && position < getCount() ? activity.reservation.segments.get(position) : null;
    }

    /**
     * @return the first segment that has not departed yet, or the first one when all have
     */
    public final int getCurrentPosition() {
        for (int i = 0; i < getCount(); i++) {
            if (!getTicket(i).isDeparted()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Segment segment = getTicket(position);
        ETicketView page = (ETicketView) LayoutInflater.from(activity).inflate(R.layout.eticket_page, container, false);
        container.addView(page);
        page.showTicket(activity, activity.reservation, segment, position, getCount());
        page.attachLayoutListener();

        if (activity.isSamsungWalletInstalled()) {
            activity.lookupWalletTicket(activity.reservation, segment);
        }
        return page;
    }
}
