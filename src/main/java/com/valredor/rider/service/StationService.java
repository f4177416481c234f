/*
 * Refreshes the local station data held by StationContentProvider from two server pages. One
 * action fetches the full station code list and syncs it; the other fetches one station's details
 * and saves them with the given lastModified value. Network failures are reported as local
 * broadcasts rather than thrown: an unknown host yields InternetDownIntent, and any other error
 * yields a failure intent specific to the action. In debug mode the static forced station code
 * lets one station's detail update through and drops requests for other stations until that one is
 * seen.
 */
package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.model.ApiClient;
import com.valredor.rider.model.ServerUrls;
import com.valredor.rider.db.StationContentProvider;

import java.net.UnknownHostException;

public class StationService extends IntentService {
    // In debug mode, when set, only this station's details are updated
    public static String forcedStationCode = null;

    public StationService() {
        super(StationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals("com.valredor.rider.UpdateStationsIntent")) {
            Valredor.logger.debug("Updating all stations");

            try {
                String url = ServerUrls.getBaseUrl(this) + "pagename=am/AM_Snippet_C/StationCodeJSON";
                String stationCodesJson = Valredor.getHttpClient().fetch(url, false);
                StationContentProvider.syncStations(this, new com.valredor.rider.model.JsonPayload(stationCodesJson));
            } catch (UnknownHostException unknownHost) {
                Valredor.logger.error("Error accessing network while loading attributes", unknownHost);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valredor.rider.InternetDownIntent"));
            } catch (Throwable throwable) {
                Valredor.logger.error("Error while loading stations", throwable);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valredor.rider.UpdateStationsFailedIntent"));
            }
        } else if (intent.getAction().equals("com.valredor.rider.UpdateStationDetailsIntent")) {
            String stationCode = intent.getStringExtra("stationCode");
            // lastModified is passed unchanged to saveStation along with the fetched details.
            String lastModified = intent.getStringExtra("lastModified");

            // Example: with the code forced to "ABC", a request for "XYZ" returns with nothing
            // fetched, while the first "ABC" request clears the field, so each later request, for
            // any station, is processed.
            if (Valredor.debugMode && forcedStationCode != null) {
                if (!stationCode.equals(forcedStationCode)) {
                    Valredor.logger.debug("Skipping station " + stationCode + "; forced update for " + forcedStationCode);
                    return;
                }

                Valredor.logger.debug("Found update request for " + forcedStationCode);
                forcedStationCode = null;
            }

            Valredor.logger.debug("Updating " + stationCode);
            try {
                ApiClient httpClient = Valredor.getHttpClient();
                String url = ServerUrls.getBaseUrl(this) + "pagename=am/AM_Snippet_C/StationsDetail&code=" + stationCode;
                String stationDetailsJson = httpClient.fetch(url, false);
                StationContentProvider.saveStation(this, new com.valredor.rider.model.JsonPayload(stationDetailsJson), lastModified);
            } catch (UnknownHostException unknownHost) {
                Valredor.logger.error("Error accessing network while loading attributes", unknownHost);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valredor.rider.InternetDownIntent"));
            } catch (Throwable throwable) {
                Valredor.logger.error("Error while loading station details", throwable);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valredor.rider.UpdateStationDetailsFailedIntent"));
            }
        }
    }
}
