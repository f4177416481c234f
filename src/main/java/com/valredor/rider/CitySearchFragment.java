package com.valredor.rider;

/**
 * Matches of the station search screen: the stations whose code, name or city contains the text
 * typed in the action bar's search box, by city.
 */
public class CitySearchFragment extends SearchListener {

    @Override
    String getSelection() {
        return null;
    }

    @Override
    String getSortOrder() {
        return "city, station_name";
    }
}
