/*
 * Sends a payment request whose JSON body arrives prebuilt in the settings, then records the paid
 * reservation. onResult sends a purchase analytics event, drops the stored copy, merges the
 * reservation's journeys into the session account and saves it. With a session, it starts a
 * MyTrips refresh for this PNR, and two receivers registered beforehand answer the caller when
 * that refresh succeeds or fails. Without a session, the reservation is answered directly.
 * Subclasses can replace the endpoint, failure intent, result handling and shouldSkipPostPurchase.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Trip;
import com.valredor.rider.util.AnalyticsHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class PayReservationService
        extends HttpPostService {

  public PayReservationService() {
    super(PayReservationService.class.getSimpleName());
  }

  /**
   * Lets subclasses run under their own service name.
   */
  public PayReservationService(final String name) {
    super(name);
  }

  @Override
  public String getEndpointName(final Intent i) {
    return "PayReservation";
  }

  @Override
  public final JsonPayload buildParams(final Intent intent, final Bundle settings) {
    // The request body is the settings' "json" string, parsed as-is with no fields added.
    return new JsonPayload(settings.getString("json"));
  }

  /**
   * Hook: returning true skips purchase tracking and the debug default-PNR preference.
   */
  public boolean shouldSkipPostPurchase() {
    return false;
  }

  @Override
  public final String getTrackingCategory(Intent i) {
    return getString(R.string.ga_category_purchase);
  }

  @Override
  public final String getTrackingAction() {
    return getString(R.string.ga_action_pay_reservation);
  }

  @Override
  public final boolean isTrackingSkipped() { return true; }

  @Override
  public void onResult(final ValredorIntent response, final JsonPayload json) {
    final Reservation reservation = new Reservation(json);
    EasyTracker tracker = EasyTracker.getInstance(this);
    MapBuilder event = MapBuilder.createEvent(getString(R.string.ga_category_purchase), getString(R.string.ga_action_pay_reservation), null, null);
    AnalyticsHelper.addReservationData(event, reservation);
    tracker.send(event.build());

    // Drop any stale cached copy of this reservation.
    Valredor.getUserStore().remove(reservation.pnrNumber);

    // Update the Account
    Account account = Valredor.getSession();
    if (account != null) {
      final String pnr = reservation.pnrNumber;
      final List<Journey> j = reservation.journeys;

      // Upcoming trips are searched first, then past trips. A match in past trips wins over one in
      // upcoming trips. With no match in either, a new Trip is appended to the upcoming list.
      Trip trip = null;
      for (Trip t : account.trips) {
        if (t.pnrNumber.equals(pnr)) {
          trip = t;
          break;
        }
      }

      Trip listed = trip;
      for (Trip t : account.pastTrips) {
        if (t.pnrNumber.equals(pnr)) {
          listed = t;
          break;
        }
      }

      if (listed != null) {
        listed.setJourneys(j);
      } else {
        account.trips.add(new Trip(pnr, j));
      }

      // Saved so the merged journeys persist beyond this session.
      account.save();
    }
    // Analytics for pay reservation
    if (!shouldSkipPostPurchase()) {
      tracker = EasyTracker.getInstance(this);
      String transactionId = AnalyticsHelper.toTransactionId(reservation.pnrNumber);
      // The purchase is tracked only when the reservation has segments, with the fare summary
      // total as the amount.
      if (reservation.segments.size() > 0) {
        AnalyticsHelper.trackPurchase(tracker, transactionId, reservation.pnrNumber, reservation.getPurchaseItems(), "Purchase", reservation.fareSummary.getTotal());
      }
      if (Valredor.debugMode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A debug preference remembers the last paid PNR as the default lookup number.
        if (preferences.getBoolean("auto_lookup_pnr", false)) {
          SharedPreferences.Editor editor = preferences.edit();
          editor.putString("default_reservation_number", reservation.pnrNumber);
          editor.commit();
        }
      }
    }

    // Both receivers are registered before the lookup starts, so neither the success nor the
    // failure broadcast is missed. The response goes to them because onResult does not answer
    // directly on this path. Without a session no lookup starts, so none is registered.
    if (Valredor.getSession() != null) {
      LocalBroadcastManager.getInstance(this).registerReceiver(
              new PurchaseTripsRefreshReceiver(this, response, reservation),
              new IntentFilter("com.valredor.rider.LookupMyTripsResponse"));

      IntentFilter filter = new IntentFilter("com.valredor.rider.LookupMyTripsFailed");
      filter.addAction("com.valredor.rider.InternetDownIntent");

      LocalBroadcastManager.getInstance(this).registerReceiver(
          new PurchaseTripsRefreshFailedReceiver(this, reservation, response),
          filter);
    }

    // writeCache makes MyTripsService save the refreshed account. pnrNumber limits the refresh to
    // this one trip.
    if (Valredor.getSession() != null) {
      ValredorIntent lookup = new ValredorIntent("com.valredor.rider.LookupMyTrips");
      lookup.putExtra("userName", Valredor.getLoginEmail());
      lookup.putExtra("password", Valredor.getLoginPassword());
      lookup.putExtra("pnrNumber", reservation.pnrNumber);
      lookup.putExtra("writeCache", true);
      startService(lookup);
    } else {
      response.respond(this, reservation);
    }
  }

  @Override
  public ValredorIntent getFailureIntent() {
    return new ValredorIntent("com.valredor.rider.PayReservationFailed");
  }
}
