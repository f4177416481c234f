package com.valredor.rider;

/**
 * Matches of the station search screen: the stations whose code, name or city contains the text
 * typed in the action bar's search box, by city, as the "City" tab lists them.
 */
public class CitySearchFragment extends CityListFragment {
}
