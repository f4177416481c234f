package com.valredor.rider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Two empty pages whose only use is to give the station details' tab indicator its titles: info
 * and hours.
 */
public class EmptyPagerAdapter extends BasePagerAdapter {
    private static final String[] TITLES = { "Info", "Hours" };

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(container.getContext());
        container.addView(page);
        return page;
    }
}
