package com.valredor.rider;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredor.rider.db.Station;

/**
 * The station details' info pages; the stored station data gives one page, its address.
 */
public class InfoPagerAdapter extends PagerAdapter {
    private final Station station;

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public InfoPagerAdapter(FragmentManager fragmentManager, Station station) {
        this.station = station;
    }

    /**
     * @return the page shown first
     */
    public final int getInitialPage() {
        return 0;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Address";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setText(station.getAddress());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}
