package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.valredor.rider.model.Journey;
import com.valredor.rider.ui.JourneyView;

/**
 * Body of the trip options: the chosen journey with all its segments. The journey may be given
 * before the view exists; it is shown once it does.
 */
public class TripOptionsFragment extends Fragment {
    private Journey journey;
    private JourneyView journeyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        journeyView = new JourneyView(getActivity());
        ScrollView page = new ScrollView(getActivity());
        page.addView(journeyView);
        if (journey != null) {
            showJourney();
        }
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        journeyView = null;
    }

    public final void setJourney(Journey journey) {
        this.journey = journey;
        if (journeyView != null) {
            showJourney();
        }
    }

    private void showJourney() {
        journeyView.setJourney(journey, false, Valredor.getItinerary().isRoundTrip(), false, false);
    }
}
