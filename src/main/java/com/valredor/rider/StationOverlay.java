package com.valredor.rider;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Station markers on the map. Each item's title is the station's name and its snippet the
 * station code; tapping a marker opens the station's details.
 */
public class StationOverlay extends ItemizedOverlay<OverlayItem> {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private final StationMapActivity activity;

    public StationOverlay(StationMapActivity context, Drawable marker, StationMapActivity activity) {
        super(boundCenterBottom(marker));
        this.activity = activity;
    }

    public final void addOverlay(OverlayItem item) {
        items.add(item);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected boolean onTap(int index) {
        Intent details = new Intent("com.valredor.rider.ShowStationDetails");
        details.putExtra("stationCode", items.get(index).getSnippet());
        activity.startActivity(details);
        return true;
    }
}
