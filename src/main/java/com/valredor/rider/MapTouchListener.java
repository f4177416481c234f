package com.valredor.rider;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;

/**
 * When the user lets go of the moved map, the stations near its new centre are shown. The touch is
 * left to the map itself.
 */
public class MapTouchListener implements View.OnTouchListener {
    private final StationMapActivity activity;

    public MapTouchListener(StationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint center = activity.mapView.getMapCenter();
            if (center != null) {
                activity.showStationsNear(center);
            }
        }
        return false;
    }
}
