package com.valredor.rider;

import com.actionbarsherlock.view.MenuItem;

/**
 * The station search lives in its search box: closing the box leaves the screen.
 */
public class SearchExpandListener implements MenuItem.OnActionExpandListener {
    private final StationSearchActivity activity;

    public SearchExpandListener(StationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.finish();
        return true;
    }
}
