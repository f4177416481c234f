/*
 * Looks up one reservation by PNR with an email or phone numbers, using the V3 or legacy endpoint
 * depending on the intent action. On success it refreshes each journey's status and news. For a
 * signed-in user it also stores the reservation and attaches it to the matching trip before
 * responding. On network or server errors it may answer with a stored copy instead. A security
 * error on a standard lookup that has the legacyFallback extra is re-issued as a legacy lookup.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.ErrorDetail;
import com.valredor.rider.model.ErrorResponse;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Trip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReservationLookupService
        extends HttpPostService {

    public ReservationLookupService() {
        super(ReservationLookupService.class.getSimpleName());
    }

    @Override
    public final String getEndpointName(final Intent i) {
        // Only the legacy action uses the old endpoint; every other action uses V3.
        return i.getAction().equals("com.valredor.rider.LookupReservationLegacy") ? "RetrieveReservation" : "RetrieveReservationV3";
    }

    @Override
    public final JsonPayload buildParams(final Intent intent, final Bundle settings) {
        final JsonPayload params = new JsonPayload();
        if (intent.hasExtra("pnrNumber"))
            params.putString("pnrNumber", intent.getStringExtra("pnrNumber"));
        if (intent.hasExtra("email"))
            params.putString("email", intent.getStringExtra("email"));
        if (intent.hasExtra("phones"))
            params.putStringArray("phones", intent.getStringArrayExtra("phones"));

        // Without email or phones in the request, fall back to the signed-in account's.
        if (!intent.hasExtra("phones") && !intent.hasExtra("email")) {
            Account account = Valredor.getSession();
            if (account != null) {
                if (account.email != null)
                    params.putString("email", account.email);
                if (account.phones != null) {
                    // Duplicate numbers are dropped and order is kept; for example A, B, A becomes
                    // A, B.
                    List<String> phones = new ArrayList<String>();
                    for (int i = 0; i < account.phones.size(); i++) {
                        String phone = account.phones.get(i).number;
                        if (!phones.contains(phone))
                            phones.add(phone);
                    }
                    if (Valredor.debugMode) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        // Compatibility mode sends only the first phone.
                        final boolean compatibilityMode = prefs.getBoolean("compatibility_mode", false);
                        // In compatibility mode, "phones" is sent as a single string instead of an
                        // array; with no phone at all, the empty array is sent.
                        if (compatibilityMode && !phones.isEmpty()) {
                            params.putString("phones", phones.get(0));
                        } else {
                            params.putStringArray("phones", phones.toArray(new String[0]));
                        }
                    } else {
                        params.putStringArray("phones", phones.toArray(new String[0]));
                    }
                }
            }
        }
        return params;
    }

    @Override
    public final JsonPayload sendRequest(Intent intent) throws java.io.IOException {
        // This one fixed PNR is answered from a bundled raw JSON resource without a network
        // request.
        if ("AAAAAA".equals(intent.getStringExtra("pnrNumber")))
            return loadRawJson(R.raw.reservation_aaaaaa);
        return super.sendRequest(intent);
    }

    @Override
    public final void onResult(final ValredorIntent response, final JsonPayload json) {
        // The PNR comes from the request extras, not from the parsed reservation.
        final String pnrNumber = response.getStringExtra("pnrNumber");
        final Reservation reservation = new Reservation(json);

        // Tracking
        EasyTracker tracker = EasyTracker.getInstance(this);
        MapBuilder event = MapBuilder.createEvent("MyTrips", "retrieveReservation", null, reservation.getAnalyticsValue());
        String method = response.getStringExtra("methodOfRequest");
        if (method != null)
            event.set(Fields.customDimension(3), method);
        tracker.send(event.build());
        // Journeys are refreshed before the reservation is stored and sent, so both carry the
        // updated status.
        for (Journey j : reservation.journeys) {
            j.refreshStatus(this);
            j.refreshNews(this);
        }
        final Account account = Valredor.getSession();
        if (account != null) {
            Valredor.getUserStore().store(reservation);
            // With no matching trip, the reservation is still stored but no trip is updated.
            Trip ticket = account.findTrip(pnrNumber);
            if (ticket != null)
              ticket.setReservation(reservation);
            account.save();
        }
        response.respond(this, reservation);
    }

    @Override
    protected final void onNetworkError(final ValredorIntent response, final Exception ex) {
        if (!tryCachedFallback(response))
            super.onNetworkError(response, ex);
    }

    /**
     * Answers with the stored copy only for a non-blank PNR, a logged-in user and a stored
     * reservation. It returns true in that case so the caller sends no failure as well.
     */
    private boolean tryCachedFallback(final ValredorIntent response) {
        // If there's a Reservation Number, try and fetch a cached reservation in place of an error message.
        boolean fallback = false;
        final String pnrNumber = response.getStringExtra("pnrNumber");
        if (pnrNumber != null && pnrNumber.trim().length() > 0 &&
                Valredor.isLoggedIn() &&
                Valredor.getUserStore().contains(pnrNumber)) {
            Valredor.logger.debug("Failed to retrieve reservation, returning cached data for " + pnrNumber);
            response.respond(this, Valredor.getUserStore().get(pnrNumber));
            fallback = true;
        }
        return fallback;
    }

    @Override
    protected final void onServerError(final ValredorIntent response, final ErrorResponse error) {
        ErrorDetail errorDetail = error.getDetail();

        // The re-issued intent keeps all extras and the request ID, so the caller matches the
        // eventual reply. Its legacy action fails the first test, so a second security error
        // cannot fall back again.
        if (response.getAction().equals("com.valredor.rider.LookupReservation") && response.hasExtra("legacyFallback") && error.isSecurityError()) {
            Valredor.logger.debug("Security error, falling back to legacy");
            final ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupReservationLegacy");
            intent.putExtras(response.getExtras());
            intent.copyRequestId(response);
            startService(intent);
        } else if (error.isSecurityError() || !tryCachedFallback(response)) {
            ValredorIntent intent = getFailureIntent();
            intent.copyRequestId(response);
            // With no error detail, the failure is broadcast without a message or code.
            if (errorDetail != null) {
                intent.putExtra("error", errorDetail.message);
                intent.putExtra("errorCode", errorDetail.code);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public final ValredorIntent getFailureIntent() {
        return new ValredorIntent("com.valredor.rider.LookupReservationFailed");
    }

    @Override
    protected final String getTrackingAction() {
        return getString(R.string.ga_action_retrieve_reservation);
    }

    @Override
    protected final String getTrackingCategory(Intent i) {
        return getString(R.string.ga_category_mytrips);
    }
}
