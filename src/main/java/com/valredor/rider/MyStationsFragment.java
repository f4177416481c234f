package com.valredor.rider;

import com.valredor.rider.db.StationContentProvider;

/**
 * "My Stations" tab: favourites and stations visited in the last week, favourites first.
 */
public class MyStationsFragment extends SearchListener {

    @Override
    String getSelection() {
        return StationContentProvider.recentOrFavoriteSelection();
    }

    @Override
    String getSortOrder() {
        return "is_favorite DESC, station_name";
    }
}
