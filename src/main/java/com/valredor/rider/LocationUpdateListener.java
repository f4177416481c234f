package com.valredor.rider;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

/**
 * Centres the station map on each new location fix.
 */
public class LocationUpdateListener implements LocationListener {
    private final StationMapActivity activity;

    public LocationUpdateListener(StationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // GeoPoint takes microdegrees, converted as for the last known location.
        activity.setCenter(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
