package com.valredor.rider;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.StationContentProvider;

/**
 * The station list's "Clear Recents" item: forgets the visited stations; favourites stay. The
 * lists reload on the provider's change notice.
 */
public class ClearRecentsClickListener implements MenuItem.OnMenuItemClickListener {
    private final StationPickerActivity activity;

    public ClearRecentsClickListener(StationPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        StationContentProvider.clearLastVisited(activity);
        return true;
    }
}
