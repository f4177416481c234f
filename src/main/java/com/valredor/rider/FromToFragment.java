package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * From/to tab of the train status search. The choices live in StatusActivity's statics, so they
 * survive switching tabs; this tab shows them again and keeps them current.
 */
public class FromToFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_from_to, container, false);
        // stationClick takes the picker's request code from the tag: 0 origin, 1 destination.
        view.findViewById(R.id.status_from_to_from_station).setTag(Integer.valueOf(0));
        view.findViewById(R.id.status_from_to_to_station).setTag(Integer.valueOf(1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusActivity activity = (StatusActivity) getActivity();
        activity.restoreStationFields();
        if (StatusActivity.fromToDeparture) {
            activity.selectFromToDeparture();
        }
        activity.populateFromToDays();

        ((AdapterView) activity.findViewById(R.id.status_from_to_day)).setOnItemSelectedListener(this);
        ((AdapterView) activity.findViewById(R.id.status_from_to_time)).setOnItemSelectedListener(this);
    }

    /**
     * The day chosen here is the one both tabs show; the time is this tab's own.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.status_from_to_day) {
            StatusActivity.daySelection = position;
        } else {
            StatusActivity.timeSelection = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
