/*
 * Requests a wallet ticket id from the WalletTicketId endpoint for a booking identified by its
 * PNR, using the parent class's HTTP POST flow. buildParams turns the intent extras into the
 * request, sendRequest may answer with a canned reply instead of calling the server, and onResult
 * pairs the returned payload with the trip's origin and destination before replying to the caller.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.WalletTicket;

public class SamsungWalletService extends HttpPostService {

    public SamsungWalletService() {
        super(SamsungWalletService.class.getSimpleName());
    }

    @Override
    public JsonPayload sendRequest(Intent intent) throws java.io.IOException {

        // The canned reply needs both a debug build and the PNR "AAAAAA"; any other combination
        // goes to the server.
        if (!Valredor.debugMode || !"AAAAAA".equals(intent.getStringExtra("pnrNumber"))) {
            return super.sendRequest(intent);
        } else {
            JsonPayload mockResponse = new JsonPayload();
            mockResponse.put("ticketId", "123-abc-aaaaaa");
            return mockResponse;
        }

    }

    @Override
    public String getEndpointName(Intent intent) {
        return "WalletTicketId";
    }

    @Override
    public JsonPayload buildParams(Intent intent, Bundle bundle) {
        JsonPayload request = new JsonPayload();

        if (!intent.hasExtra("pnrNumber")) {
            // Without a PNR the request stays empty
        } else {
            // getStringExtra yields null for any of the following extras that is absent, so only
            // the PNR is sure to be present.
            request.put("pnrNumber", intent.getStringExtra("pnrNumber"));
            request.put("pnrCreationDate", intent.getStringExtra("pnrCreationDate"));
            request.put("email", intent.getStringExtra("email"));
            request.put("origin", intent.getStringExtra("origin"));
            request.put("destination", intent.getStringExtra("destination"));
        }

        return request;
    }

    @Override
    public void onResult(ValredorIntent intent, JsonPayload result) {
        // Origin and destination come from the request intent, not from the server result, so the
        // ticket carries what the caller sent.
        String origin = intent.getStringExtra("origin");
        String destination = intent.getStringExtra("destination");

        intent.respond(this, new WalletTicket(result, origin, destination));
    }

    @Override
    public ValredorIntent getFailureIntent() {
        return new ValredorIntent("com.valredor.rider.LookupWalletTicketFailed");
    }

    @Override
    protected String getTrackingCategory(Intent intent) {
        return getString(R.string.ga_category_mytrips);
    }

    @Override
    protected String getTrackingAction() {
        return getString(R.string.ga_action_wallet_ticket_id);
    }
}
