package com.valredor.rider;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * The station's opening hours, one page per entry of Station.getHours(), titled with the week's
 * days from Monday on.
 */
public class HoursPagerAdapter extends PagerAdapter {
    private final List hours;

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public HoursPagerAdapter(StationDetailActivity activity, FragmentManager fragmentManager) {
        this.hours = activity.station.getHours();
    }

    /**
     * @return today's page, or the first one when there is none for today
     */
    public final int getInitialPage() {
        // Calendar counts from Sunday = 1; the pages count from Monday = 0.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return today < getCount() ? today : 0;
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return StationDetailActivity.DAY_NAMES[position % 7];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setText(String.valueOf(hours.get(position)));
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
