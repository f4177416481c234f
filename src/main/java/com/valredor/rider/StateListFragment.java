package com.valredor.rider;

/**
 * "State / Province" tab: every station, by state, then city.
 */
public class StateListFragment extends SearchListener {

    @Override
    String getSelection() {
        return null;
    }

    @Override
    String getSortOrder() {
        return "state_full, city, station_name";
    }
}
