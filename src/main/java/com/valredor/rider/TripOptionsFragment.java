package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.JourneyView;
import com.valredor.rider.ui.UpgradeSelectionListener;
import com.valredor.rider.ui.UpgradeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the trip options: the chosen journey with all its segments, then the upgrades each
 * upgradable segment offers. The journey may be given before the view exists; it is shown once it
 * does.
 */
public class TripOptionsFragment extends Fragment implements UpgradeSelectionListener {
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
        for (Segment segment : journey.segments) {
            for (Accommodation upgrade : segment.upgrades) {
                UpgradeView row = (UpgradeView) View.inflate(getActivity(), R.layout.upgrade_option, null);
                row.setUpgradeListener(this);
                row.bindUpgrade(getActivity(), segment, upgrade, Valredor.getItinerary().getPassengers());
                journeyView.addView(row);
            }
        }
    }

    /**
     * A checked class becomes its segment's upgrade, an unchecked one stops being it. A segment
     * books one class, so the rows of classes no segment books are unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        List<Accommodation> chosen = new ArrayList<Accommodation>();
        for (Segment segment : journey.segments) {
            if (segment.upgrades.contains(button.getTag()) && (checked || segment.upgrade == button.getTag())) {
                segment.upgrade = checked ? (Accommodation) button.getTag() : null;
            }
            chosen.add(segment.upgrade);
        }
        for (int i = 0; i < journeyView.getChildCount(); i++) {
            View radio = journeyView.getChildAt(i).findViewById(R.id.upgrade_radio);
            if (radio != null && !chosen.contains(radio.getTag())) {
                ((CompoundButton) radio).setChecked(false);
            }
        }
    }
}
