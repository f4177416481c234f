// Stand-in for Google Maps v1 (not served by any registry here): MapActivity, an Activity that
// hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
