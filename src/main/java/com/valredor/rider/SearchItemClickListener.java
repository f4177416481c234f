package com.valredor.rider;

import com.actionbarsherlock.view.MenuItem;

/**
 * The search item of the station search: a tap opens its search box.
 */
public class SearchItemClickListener implements MenuItem.OnMenuItemClickListener {
    private final StationSearchActivity activity;

    public SearchItemClickListener(StationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return item.expandActionView();
    }
}
