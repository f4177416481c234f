// Stand-in for Google Maps v1 (not served by any registry here): ItemizedOverlay, a list of
// markers drawn with one Drawable. It draws nothing and dispatches no taps.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    /** Puts the marker's anchor at the middle of its bottom edge. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Called after the items change; nothing is drawn, so nothing is read. */
    protected final void populate() {
    }

    protected boolean onTap(int index) {
        return false;
    }
}
