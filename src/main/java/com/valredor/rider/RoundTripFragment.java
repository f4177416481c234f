package com.valredor.rider;

/**
 * Round-trip tab of the fare search: the one-way fields plus the return date and time.
 */
public class RoundTripFragment extends OneWayFragment {

    @Override
    int getLayoutId() {
        return R.layout.fare_search_round_trip;
    }
}
