package com.valredor.rider;

/**
 * "City" tab: every station, by city.
 */
public class CityListFragment extends SearchListener {

    @Override
    String getSelection() {
        return null;
    }

    @Override
    String getSortOrder() {
        return "city, station_name";
    }
}
