/*
 * Shows a map centered on the device's last known position and marks the stations within two
 * degrees of latitude and longitude of each new center. onCreate sets up the action bar, the map
 * at zoom 14, a touch listener, and location updates from the best enabled provider, which go to a
 * LocationUpdateListener built with this activity. setCenter animates the map and calls
 * showStationsNear, which replaces all overlays with one StationOverlay of matching stations.
 * currentPoint lets setCenter skip a repeated point, and the updates requested in onCreate are
 * removed in onDestroy.
 */
package com.valredor.rider;

import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class StationMapActivity extends SherlockMapActivity {

    /**
     * Created in onCreate and passed to removeUpdates in onDestroy.
     */
    LocationUpdateListener locationListener;

    /**
     * The map view
     */
    MapView mapView;

    /**
     * The currently centered point. Null if no location has been received yet
     */
    private GeoPoint currentPoint;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        String title = getString(R.string.map_title);
        // Set the title to the map title
        ActionBar bar = this.getSupportActionBar();
        // This clears the show-title flag; setDisplayShowTitleEnabled(true) below sets it again
        // before the title is applied.
        bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

        // Show the up arrow to indicate that this is a child activity
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(title);

        // Setup the map view
        setContentView(R.layout.map);
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.getController().setZoom(14);

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        locationListener = new LocationUpdateListener(this);

        mapView.setOnTouchListener(new MapTouchListener(this));

        // Retrieve location providers
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        // With no power or accuracy requirement and enabledOnly true, any enabled provider
        // qualifies, or null if none. With null, no updates are requested and the map keeps its
        // default view.
        String bestProvider = service.getBestProvider(criteria, true);
        if (bestProvider != null) {
            // Request updates from the provider
            locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener );
            // Get the last known location and load it if we have one
            Location currentLocation = locationManager.getLastKnownLocation(bestProvider);
            if (currentLocation != null) {
                // GeoPoint takes microdegrees: 51.5074 becomes 51507400, and the cast truncates
                // toward zero.
                int latitude = (int) (currentLocation.getLatitude() * 1E6);
                int longitude = (int) (currentLocation.getLongitude() * 1E6);
                setCenter(new GeoPoint(latitude, longitude));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates requested in onCreate end with the screen.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // Only the home/up item is handled, and it finishes the screen; every other item returns
        // false.
        case android.R.id.home:
            finish();
            result = true;
            break;
        }
        return result;
    }

    @Override
    protected boolean isRouteDisplayed() {
        // The maps activity requires this; no route is shown.
        return false;
    }

    public final void setCenter(GeoPoint point) {
        // A null point, or one equal to the current center, is ignored, so repeated updates for
        // the same spot don't re-animate the map or re-query stations.
        if (point == null || point.equals(currentPoint)) {
            return;
        }

        Valredor.logger.debug("\n\nNew : " + point.toString());
        if (currentPoint != null) {
            Valredor.logger.debug("Last: " + currentPoint.toString());
        }

        // Set the currently centered point
        currentPoint = point;
        // Center the map
        mapView.getController().animateTo(currentPoint);

        showStationsNear(point);
    }

    public final void showStationsNear(GeoPoint point) {
        List<Overlay> mapOverlays = mapView.getOverlays();

        // Remove all existing overlays
        mapOverlays.clear();

        Drawable drawable = getResources().getDrawable(R.drawable.ic_map_blue);
        StationOverlay itemizedoverlay = new StationOverlay(this, drawable, this);

        // The query box extends delta degrees each way: a center at 40.0, -75.0 queries latitudes
        // 38.0 to 42.0 and longitudes -77.0 to -73.0.
        double delta = 2.;
        double minLat = (double) point.getLatitudeE6() / 1E6 - delta;
        double maxLat = (double) point.getLatitudeE6() / 1E6 + delta;
        double minLon = (double) point.getLongitudeE6() / 1E6 - delta;
        double maxLon = (double) point.getLongitudeE6() / 1E6 + delta;
        Valredor.logger.debug("Bounds: " + minLon + "," + minLat + " - " + maxLon + ", " + maxLat);
        // Arguments are in the order min longitude, min latitude, max longitude, max latitude.
        List<Station> matchedStations = StationContentProvider.getStationsInBounds(this, minLon, minLat, maxLon, maxLat);

        Valredor.logger.debug("Matching stations: " + matchedStations);

        for (Station station : matchedStations) {
            Valredor.logger.debug("Station (" + station.code + ") - " + station.city + " lat: " + station.latitude + ", " + station.longitude);
            GeoPoint stationPoint = new GeoPoint((int) (station.latitude * 1E6), (int) (station.longitude * 1E6));
            // Each item uses the display name as its title and the station code as its snippet.
            itemizedoverlay.addOverlay(new OverlayItem(stationPoint, station.getDisplayName(), station.code));
        }

        // Show all the overlays
        mapOverlays.add(itemizedoverlay);
    }

}
