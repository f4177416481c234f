package com.valredor.rider;

import android.os.Bundle;
import android.view.View;

/**
 * Round-trip tab of the fare search: the one-way fields plus the return date and time.
 */
public class RoundTripFragment extends OneWayFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.return_fields).setVisibility(View.VISIBLE);
    }
}
