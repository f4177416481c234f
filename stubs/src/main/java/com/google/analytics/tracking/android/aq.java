// Stand-in for Google Analytics v3 (not served by any registry here): the obfuscated `aq`, as the
// app calls it; the same object as GoogleAnalytics.
package com.google.analytics.tracking.android;

import android.content.Context;

public class aq {
    private static GoogleAnalytics instance;

    boolean appOptOut;

    aq() {
    }

    /** GoogleAnalytics.getInstance */
    public static synchronized aq a(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** setAppOptOut */
    public void b(boolean optOut) {
        appOptOut = optOut;
    }
}
