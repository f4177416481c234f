package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Train-number tab of the train status search. The choices live in StatusActivity's statics, so
 * they survive switching tabs; this tab shows them again and keeps them current.
 */
public class TrainNumberFragment extends Fragment implements AdapterView.OnItemSelectedListener, TextWatcher {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_train_number, container, false);
        // stationClick takes the picker's request code from the tag: 2 is this tab's station.
        view.findViewById(R.id.status_train_number_station).setTag(Integer.valueOf(2));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusActivity activity = (StatusActivity) getActivity();
        activity.restoreStationFields();
        if (StatusActivity.trainNumberDeparture) {
            activity.selectTrainNumberDeparture();
        }
        activity.populateTrainNumberDays();

        ((AdapterView) activity.findViewById(R.id.status_train_number_when)).setOnItemSelectedListener(this);
        TextView number = (TextView) activity.findViewById(R.id.status_train_number_train_number);
        number.removeTextChangedListener(this);
        number.addTextChangedListener(this);
    }

    /**
     * The day chosen here is the one both tabs show.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        StatusActivity.daySelection = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StatusActivity.trainNumber = s.toString();
    }
}
