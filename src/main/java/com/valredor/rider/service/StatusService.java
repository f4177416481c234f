/*
 * Looks up train status through the TrainStatus endpoint using the parent class's POST flow and
 * wraps each result in a FarePlan for the caller. Its analytics events are tagged with whether the
 * lookup was by train number or by stations.
 */
package com.valredor.rider.service;

import android.content.Intent;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.model.JsonPayload;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class StatusService extends HttpPostService  {
    public StatusService() {
        super(StatusService.class.getSimpleName());
    }

    @Override
    public JsonPayload sendRequest(Intent intent) throws java.io.IOException {
        // Like the wallet mock, the bundled status is for debug builds only.
        boolean mockRequested = Valredor.debugMode && "9999".equals(intent.getStringExtra("trainNumber"));

        if (mockRequested) {
            // The canned status comes from a bundled raw resource, so no network request is made
            // for train 9999.
            return loadRawJson(R.raw.status_9999);
        } else {
            return super.sendRequest(intent);
        }
    }

    @Override
    public String getEndpointName(Intent intent) {
        return "TrainStatus";
    }

    @Override
    protected String getTrackingCategory(Intent intent) {
        return getString(R.string.ga_category_status);
    }

    @Override
    public void customizeTrackingEvent(MapBuilder event, Intent intent) {
        // Any intent carrying a trainNumber extra counts as a train-number lookup, even when its
        // value is empty; all others are labelled as station lookups.
        String label = intent.hasExtra("trainNumber") ? "Train Number" : "Stations";
        event.set(Fields.customDimension(3), label);
    }

    @Override
    protected String getTrackingAction() {
        return getString(R.string.ga_action_get_statuses);
    }

    @Override
    public void onResult(ValredorIntent intent, JsonPayload result) {
        intent.respond(this, new FarePlan(result));
    }

    @Override
    public ValredorIntent getFailureIntent() {
        return new ValredorIntent("com.valredor.rider.LookupTrainStatusFailed");
    }
}
