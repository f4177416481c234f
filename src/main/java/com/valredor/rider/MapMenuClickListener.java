package com.valredor.rider;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * The station list's map item: opens the map of stations near the user.
 */
public class MapMenuClickListener implements MenuItem.OnMenuItemClickListener {
    private final StationPickerActivity activity;

    public MapMenuClickListener(StationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivity(new Intent(activity, StationMapActivity.class));
        return true;
    }
}
