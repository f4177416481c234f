// Stand-in for Google Maps v1 (not served by any registry here): MapView, a plain view that draws
// no map; it holds its overlays and its controller.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** The point the controller last moved to, or null. */
    public GeoPoint getMapCenter() {
        return controller.center;
    }
}
