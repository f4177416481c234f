// Stand-in for Google Maps v1 (not served by any registry here): MapController keeps the zoom
// level and the centre it was given.
package com.google.android.maps;

public class MapController {
    int zoom;
    GeoPoint center;

    MapController() {
    }

    public int setZoom(int zoomLevel) {
        zoom = zoomLevel;
        return zoom;
    }

    public void animateTo(GeoPoint point) {
        center = point;
    }
}
