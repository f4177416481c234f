/*
 * A tap on the station list's search item starts the screen's search through onSearchRequested,
 * whose result is returned as the click's handled flag.
 */
package com.valredor.rider;

import com.actionbarsherlock.view.MenuItem;

/**
 * The station list's search item: opens the station search.
 */
public class SearchMenuClickListener implements MenuItem.OnMenuItemClickListener {
    private final StationPickerActivity activity;

    public SearchMenuClickListener(StationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return activity.onSearchRequested();
    }
}
