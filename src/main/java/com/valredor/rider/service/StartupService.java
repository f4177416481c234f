/*
 * Runs the app's startup sequence: it applies the analytics opt-out, clears offline mode, and
 * refreshes startup attributes from the Startup endpoint unless fresh ones are already held. It
 * then restores or clears the saved login session and starts a trips lookup and a station update.
 * Successful responses are written to startup.dat and installed as the shared StartupAttributes. A
 * failed request only stops startup when no attributes are held at all, and then the failure
 * intent is broadcast instead. Each run that gets past that point ends with a StartupComplete
 * broadcast, sent no sooner than about one second after the sequence began.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.ErrorResponse;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.StartupAttributes;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.util.FileUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

public class StartupService extends HttpPostService {
    public StartupService() {
        super(StartupService.class.getSimpleName());
    }

    @Override
    public String getEndpointName(Intent intent) {
        return "Startup";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Valredor.logger.debug("StartupService.onHandleIntent(" + intent.getAction() + ")");

        ((Valredor) getApplication()).applyAnalyticsOptOut();
        Valredor.getHttpClient().setOffline(false);
        StationContentProvider.countRecentStations(this);

        // Any other action is ignored, so no completion or failure broadcast is sent for it.
        if (intent.getAction().equals("com.valredor.rider.LoadStartupIntent")) {
            // The timer starts before the network request, so the one-second floor below covers
            // the request as well as the later steps.
            long requestStart = System.currentTimeMillis();

            if (!Valredor.hasFreshStartupAttributes()) {
                File startupFile = new File(getApplication().getFilesDir(), "startup.dat");

                try {
                    JsonPayload response = sendRequest(intent);
                    EasyTracker.getInstance(this).send(MapBuilder.createEvent("General", "startup", null, null).build());

                    // A response without responseCode, or with a code other than SUCCESS or ERROR,
                    // changes nothing, and startup carries on with whatever attributes are already
                    // held.
                    if (response.has("responseCode")) {
                        String responseCode = response.getString("responseCode");

                        if (responseCode.equals("SUCCESS")) {
                            // The raw response is written to startup.dat before the in-memory
                            // attributes are replaced.
                            FileUtil.writeString(startupFile, response.toString());

                            Valredor.setStartupAttributes(new StartupAttributes(response));
                        } else if (responseCode.equals("ERROR")) {
                            onServerError(new ValredorIntent(intent), new ErrorResponse(response));
                        }
                    }
                } catch (Throwable throwable) {
                    try {
                        Valredor.logger.error("Failure fetch startup attributes, checking for resource version", throwable);
                    } catch (Throwable e) {
                        Valredor.logger.error("Failure copying startup attributes", e);
                    }

                    // If older attributes are still held, the failure is only logged and startup
                    // continues with them.
                    if (Valredor.getStartupAttributes() == null) {
                        Valredor.logger.error("No cached startup attributes to fall back on, can't start");

                        ValredorIntent result = getFailureIntent();
                        // requestTime defaults to 0 when the caller did not set it; the request id
                        // is copied so listeners can match the failure to their request.
                        result.putExtra("requestTime", intent.getLongExtra("requestTime", 0L));
                        result.copyRequestId(intent);

                        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
                        return;
                    }
                }
            }

            // A stored password is taken to mean a logged-in user: the saved session is reloaded
            // and a silent trips lookup is started with the stored credentials and cache writing
            // on.
            if (Valredor.getLoginPassword() != null) {
                Valredor.setSession(Valredor.getUserStore().loadSession());

                ValredorIntent myTripsLookup = new ValredorIntent("com.valredor.rider.LookupMyTrips");
                myTripsLookup.putExtra("userName", Valredor.getLoginEmail());
                myTripsLookup.putExtra("password", Valredor.getLoginPassword());
                myTripsLookup.putExtra("silent", true);
                myTripsLookup.putExtra("writeCache", true);

                // Debug builds can turn the refresh off in their settings; other builds always refresh.
                if (Valredor.debugMode) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartupService.this);
                    if (prefs.getBoolean("refresh_on_login", true)) {
                        startService(myTripsLookup);
                    }
                } else {
                    startService(myTripsLookup);
                }
            } else {
                Valredor.getUserStore().clearSession();
            }

            Intent updateStations = new Intent("com.valredor.rider.UpdateStationsIntent");
            startService(updateStations);

            long requestDuration = System.currentTimeMillis() - requestStart;

            // For example, if the steps above took 300 ms, the thread sleeps 700 ms; at 1000 ms or
            // more it does not sleep at all.
            if (requestDuration < 1000) {
                try {
                    Valredor.logger.debug("Pausing for " + (1000 - requestDuration));
                    Thread.sleep(1000 - requestDuration);
                } catch (InterruptedException e) {
                    // Ignored; startup continues
                }
            } else {
                Valredor.logger.debug("It's been long enough: " + requestDuration);
            }

            Valredor.logger.debug("**** Firing startup complete!");
            ValredorIntent startupComplete = new ValredorIntent("com.valredor.rider.StartupComplete");
            startupComplete.copyRequestId(intent);

            LocalBroadcastManager.getInstance(this).sendBroadcast(startupComplete);
        }
    }

    /**
     * Left empty because onHandleIntent is overridden here without calling super and handles the
     * Startup response itself.
     */
    @Override
    public void onResult(ValredorIntent intent, JsonPayload result) {
    }

    @Override
    public ValredorIntent getFailureIntent() {
        return new ValredorIntent("com.valredor.rider.LoadStartupFailedIntent");
    }

    @Override
    protected String getTrackingCategory(Intent intent) {
        return getString(R.string.ga_category_general);
    }

    @Override
    protected String getTrackingAction() {
        return getString(R.string.ga_action_startup);
    }
}
