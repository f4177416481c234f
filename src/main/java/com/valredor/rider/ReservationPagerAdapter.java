package com.valredor.rider;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.ui.journey.JourneyCardStack;
import com.valredor.rider.util.DateFormatter;

/**
 * Trip details tabs: one page per journey of the reservation, its segments shown as cards. The
 * cards' buttons call the trip details screen (changeJourney, viewETicket, upgradeSegment).
 */
public class ReservationPagerAdapter extends BasePagerAdapter {
    private final Reservation reservation;

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public ReservationPagerAdapter(FragmentManager fragmentManager, Reservation reservation) {
        this.reservation = reservation;
    }

    @Override
    public int getCount() {
        return reservation.journeys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Journey journey = reservation.journeys.get(position);
        return Valredor.getInstance().getString(journey.isReturn ? R.string.round_trip_return : R.string.round_trip_departure);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Journey journey = reservation.journeys.get(position);
        boolean hasVouchers = reservation.vouchers != null && !reservation.vouchers.isEmpty();
        boolean hasETicket = reservation.eTicket != null && reservation.eTicket.isAvailable();

        JourneyCardStack cards = new JourneyCardStack(container.getContext());
        cards.setJourney(journey, DateFormatter.formatDate(journey.getDepartureDate()), reservation.details.changeable,
                hasVouchers, hasETicket);
        ScrollView page = new ScrollView(container.getContext());
        page.addView(cards);
        container.addView(page);
        return page;
    }
}
