// Stand-in for Google Analytics v3 (not served by any registry here): GoogleAnalytics keeps the
// opt-out flag and the SDK logger.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics extends aq {
    private final Logger logger = new Logger();

    GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return (GoogleAnalytics) aq.a(context);
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        b(optOut);
    }
}
