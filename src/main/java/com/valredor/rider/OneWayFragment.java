package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valredor.rider.ui.FormHelper;

/**
 * One-way tab of the fare search: stations, departure date and time, passenger counts. The screen
 * keeps the values; this tab shows them and reports the chosen times and passenger counts.
 */
public class OneWayFragment extends Fragment implements AdapterView.OnItemSelectedListener, PassengerCountListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both tabs hold the return fields, which FareSearchActivity fills; this one hides them.
        return inflater.inflate(R.layout.fare_search_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FareSearchActivity activity = (FareSearchActivity) getActivity();

        // stationClick takes the picker's request code from the tag: 0 origin, 1 destination.
        view.findViewById(R.id.from_station).setTag(Integer.valueOf(0));
        view.findViewById(R.id.to_station).setTag(Integer.valueOf(1));

        // The counts carry over from the tab last shown; a new search starts with one adult.
        PassengerPicker adults = (PassengerPicker) view.findViewById(R.id.adults_picker);
        PassengerPicker children = (PassengerPicker) view.findViewById(R.id.children_picker);
        PassengerPicker infants = (PassengerPicker) view.findViewById(R.id.infants_picker);
        adults.setCount(activity.passengersLoaded ? activity.adultCount : 1);
        children.setCount(activity.childCount);
        infants.setCount(activity.infantCount);
        adults.setListener(this);
        children.setListener(this);
        infants.setListener(this);

        activity.prepareSpinners();
        activity.recycleViews(view);

        for (int id : new int[] { R.id.time_of_day, R.id.time_of_day_return }) {
            AdapterView spinner = (AdapterView) view.findViewById(id);
            if (spinner != null) {
                spinner.setOnItemSelectedListener(this);
            }
        }
    }

    /**
     * Keeps the screen's departure or return time in step with its spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FareSearchActivity activity = (FareSearchActivity) getActivity();
        String time = new FormHelper((ViewGroup) getView()).getValue(parent.getId());
        if (parent.getId() == R.id.time_of_day) {
            activity.departureTime = time;
        } else {
            activity.returnTime = time;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Keeps the screen's passenger counts in step with the pickers.
     */
    @Override
    public void onCountChanged() {
        FareSearchActivity activity = (FareSearchActivity) getActivity();
        View view = getView();
        activity.adultCount = ((PassengerPicker) view.findViewById(R.id.adults_picker)).getCount();
        activity.childCount = ((PassengerPicker) view.findViewById(R.id.children_picker)).getCount();
        activity.infantCount = ((PassengerPicker) view.findViewById(R.id.infants_picker)).getCount();
        activity.passengersLoaded = true;
    }
}
