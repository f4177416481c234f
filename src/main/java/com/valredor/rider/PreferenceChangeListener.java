/*
 * Applies each changed shared preference to the matching static setting on Valredor or ApiClient,
 * or asks the app to apply the analytics opt-out; keys it does not know are ignored. The HTTP
 * timeout is taken only in debug mode, and a non-numeric value is logged and leaves the old
 * timeout in place.
 */
package com.valredor.rider;

import android.content.SharedPreferences;

import com.valredor.rider.model.ApiClient;

/**
 * Applies a changed setting the way Valredor.onCreate applied it at start.
 */
public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Valredor app;

    public PreferenceChangeListener(Valredor app) {
        this.app = app;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("tracker_optout".equals(key)) {
            app.applyAnalyticsOptOut();
        } else if ("show_wire".equals(key)) {
            Valredor.showWire = prefs.getBoolean(key, true);
        } else if ("show_wire_verbose".equals(key)) {
            Valredor.showWireVerbose = prefs.getBoolean(key, false);
        } else if ("enable_gzip".equals(key)) {
            Valredor.enableGzip = prefs.getBoolean(key, true);
        } else if ("cache_http".equals(key)) {
            ApiClient.cacheHttp = prefs.getBoolean(key, false);
        } else if ("http_timeout".equals(key) && Valredor.debugMode) {
            try {
                // The setting is in seconds, so "30" becomes 30000 ms; a missing value falls back
                // to 100 seconds.
                ApiClient.timeoutMillis = Integer.parseInt(prefs.getString(key, "100")) * 1000;
                // the next request builds a client with the new timeout
                Valredor.resetHttpClient();
            } catch (NumberFormatException e) {
                Valredor.logger.error("Couldn't set http timeout: " + prefs.getString(key, ""));
            }
        }
    }
}
