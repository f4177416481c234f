/*
 * Logs a user in through the MyTrips endpoint and turns the returned trip list into the session
 * account. buildParams marks login as pending and keeps the credentials in fields, which onResult
 * later hands to the session. onResult may first fetch the profile. For each trip it then either
 * loads full reservation details through fetchReservation or copies details from the account's
 * existing trip with the same PNR. Trips get full details when they depart within the next two
 * days or left up to three hours ago, or when they are the single PNR being refreshed. The caller
 * then gets the account, or a failure broadcast when no account could be built; silent requests
 * return with neither.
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
import com.valredor.rider.exception.RequestException;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.ErrorDetail;
import com.valredor.rider.model.ErrorResponse;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.ProfileResponse;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Trip;
import com.valredor.rider.model.MyTripsResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyTripsService extends HttpPostService {
    /**
     * Set in buildParams and read in onResult when the credentials are stored, so the two calls
     * share state through this service instance.
     */
    private String userName;
    private String password;

    public MyTripsService() {
      super(MyTripsService.class.getSimpleName());
    }

    @Override
    public final JsonPayload buildParams(final Intent intent, final Bundle settings) {
      // Login is marked pending as soon as parameters are built, before any network call is made.
      Valredor.setLoginState(Valredor.STATE_PENDING);
      final JsonPayload params = new JsonPayload();
      userName = settings.getString("userName");
      password = settings.getString("password");
      params.putString("userName", userName);
      params.putString("password", password);
      return params;
    }

    @Override
    public final String getEndpointName(final Intent intent) {
      return "MyTrips";
    }

    /**
     * Loads the full reservation for one trip, then stores it in the user store and attaches it to
     * the trip. The email comes from the trip, else from the profile; with neither, no request is
     * sent and the trip is left unchanged. A security error from the V3 endpoint causes one retry
     * on the legacy endpoint with the same params; if that also fails, the PNR goes to the
     * auto-ignore list. Other RequestExceptions are swallowed, so the trip keeps no reservation.
     * Any other exception propagates to onResult.
     */
    private void fetchReservation(final Account profile, final Trip ticket) {
      String email = ticket.email;

      EasyTracker tracker = EasyTracker.getInstance(this);
      // This event is sent before the email check, so it is counted even when no lookup happens.
      tracker.send(MapBuilder.createEvent(getString(R.string.ga_category_login), "lookupReservation", null, null).build());

      final String endpoint = this.buildUrl("RetrieveReservationV3");
      final JsonPayload params = new JsonPayload();
      params.putString("pnrNumber", ticket.pnrNumber);
      // The trip's own email wins; the profile email is only a fallback.
      if (email == null && profile != null && profile.email != null)
        email = profile.email;

      if (email != null) {
        params.putString("email", email);
        try {
          Valredor.logger.debug("Fetching reservation for " + ticket.pnrNumber);
          final JsonPayload json = Valredor.getHttpClient().post(endpoint, params);
          final Reservation reservation = new Reservation(json);
          Valredor.getUserStore().store(reservation);

          final MapBuilder event = MapBuilder.createEvent("MyTrips", "retrieveReservation", null, reservation.getAnalyticsValue());
          // Custom dimension 3 records that the lookup came from My Trips.
          event.set(Fields.customDimension(3), "My Trips");
          tracker.send(event.build());

          ticket.setReservation(reservation);
        } catch (RequestException reqE) {
          // Security errors are retried against the legacy endpoint.
          if (reqE.getError().isSecurityError()) {
            try {
              Valredor.logger.debug("RRV3 failed. Checking legacy endpoint for " + ticket.pnrNumber);
              final JsonPayload json = Valredor.getHttpClient().post(this.buildUrl("RetrieveReservation"), params);
              final Reservation reservation = new Reservation(json);
              Valredor.getUserStore().store(reservation);
              ticket.setReservation(reservation);
            } catch (Throwable t) {
              // The logged message is the V3 error's detail, not the cause of the legacy failure.
              Valredor.logger.debug("Skipping reservation " + ticket.pnrNumber + ": " + reqE.getError().getDetail().message);
              addToAutoIgnoreList(ticket.pnrNumber);
            }
          }
        }
      }
    }

    @Override
    public final void onResult(final ValredorIntent response, final JsonPayload json) {
      // These are 172,800,000 ms and 10,800,000 ms. A trip gets fresh details when its departure
      // falls between now minus three hours and now plus two days.
      final int TIME_WINDOW = 2 * 24 * 60 * 60 * 1000; // 2 days in milliseconds
      final int EXPIRE_WINDOW = 3 * 60 * 60 * 1000; // 3 hours in milliseconds
      final Set<String> ignoredTickets = new HashSet<String>();

      // Only in debug mode, a comma-separated preference lists PNRs to skip. For example " abc1,
      // ,XYZ2" yields ABC1 and XYZ2, and the blank entry is dropped.
      if (Valredor.debugMode) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String ignored = preferences.getString("ignored_pnrs", "");
        final String[] elements = ignored.split(",");
        for (String e : elements) {
          String rn = e.toUpperCase().trim();
          if (rn.length() > 0) {
            ignoredTickets.add(rn);
            Valredor.logger.debug("Ignoring Specified PNR: '" + rn + "'");
          }
        }
      }

      MyTripsResponse tickets = new MyTripsResponse(json, this);
      if (tickets.reservations != null) {
        tickets.reservations.size();
      }
      // A pnrNumber extra means only that trip is reloaded. Every other trip is skipped, and the
      // account's trip list is not replaced.
      String refreshPnr = response.getStringExtra("pnrNumber");
      if (refreshPnr != null) {
        Valredor.logger.debug("** Refreshing PNR " + refreshPnr);
      }

      ErrorResponse errorResponse = null;
      Account account = Valredor.getSession();
      try {
        // The profile is fetched when there is no session or the caller asks for it. It uses the
        // userId from the MyTrips response and the password from the request extras.
        if ((account == null) || response.getBooleanExtra("fetchProfile", false)) {
          final String endpoint = buildUrl("MyProfile");
          JsonPayload payload = new JsonPayload();
          payload.putString("userId", tickets.userId);
          payload.putString("password", response.getStringExtra("password"));
          final JsonPayload profileJson = Valredor.getHttpClient().post(endpoint, payload);

          EasyTracker tracker = EasyTracker.getInstance(this);
          tracker.send(MapBuilder.createEvent("Login", "getProfile", null, null).build());

          final ProfileResponse profileResponse = new ProfileResponse(profileJson);
          account = profileResponse.account;

        }
        // Collects the trips that will replace the account's trip list.
        final List<Trip> reservations = new ArrayList<Trip>();
        for (Trip t : tickets.reservations) {
          boolean cache = false;

          if (ignoredTickets.contains(t.pnrNumber)) {
            Valredor.logger.debug("Ignoring " + t.pnrNumber);
            continue;
          }

          // In refresh mode every trip, matching or not, skips the cache logic and is never added
          // to the list. The matching trip is merged into the account through updateTrip instead.
          if (refreshPnr != null) {
            if (refreshPnr.equalsIgnoreCase(t.pnrNumber)) {
              fetchReservation(account, t);
              account.updateTrip(t);
            }
            continue;
          }

          if (t.canceled) {
            Valredor.logger.debug(t.pnrNumber + " is canceled.");
            cache = false;
          } else if (t.departureDate != null) {
            // Example: a trip departing in 30 hours is fetched; one that departed 4 hours ago is
            // too far in the past and uses cached data.
            if (t.departureDate.getTime() > (System.currentTimeMillis() + TIME_WINDOW)) {
              Valredor.logger.debug(t.pnrNumber + " is too far in the future.");
              cache = false;
            } else if (t.departureDate.getTime() < (System.currentTimeMillis() - EXPIRE_WINDOW)) {
              Valredor.logger.debug(t.pnrNumber + " is too far in the past.");
              cache = false;
            } else {
              cache = true;
            }
          } else {
            Valredor.logger.debug(t.pnrNumber + " " + t.toString() + " is missing a departure date, can't evaluate cache status");
            cache = false;
          }

          // Fetch full details for trips near departure; otherwise reuse cached details.
          if (cache) {
            fetchReservation(account, t);
          } else {
            // Status and details come from the account's existing trip with the same PNR. Full
            // details are copied only when that trip has them and the new one needs them. A trip
            // with no match keeps what MyTrips returned.
            final Trip cachedReservation = account.findTrip(t.pnrNumber);
            if (cachedReservation != null) {
              t.details = cachedReservation.details;
              t.status = cachedReservation.status;
              if (cachedReservation.hasDetails() && t.needsDetails()) {
                t.copyDetailsFrom(cachedReservation);
              }
            }
          }

          // Canceled trips are kept; others need both endpoints.
          boolean remove = false;
          if (!t.canceled) {
            if (t.canceled) {
              Valredor.logger.debug(t.pnrNumber + " is canceled.");
              remove = true;
            } else if ((t.origin == null || t.destination == null)) {
              remove = true;
            }
          }
          if (!remove)
            reservations.add(t);
        }

        // If the user logged out meanwhile, nothing is written to the session. The caller is still
        // answered unless the request is silent.
        if (!Valredor.isLoggedOut()) {
          // In refresh mode the list is empty, so the account's trips are kept; the refreshed trip
          // was already merged above.
          if (refreshPnr == null)
            account.setTrips(reservations);
          Valredor.setSession(account);
          // These credentials are the ones captured in buildParams for this request.
          Valredor.setLoginCredentials(userName, password);

          // With writeCache the account is also saved; otherwise it is only set on the session.
          if (response.getBooleanExtra("writeCache", false)) {
            Valredor.logger.debug("Caching user data for later");
            account.save();
          } else {
            Valredor.logger.debug("One time login");
          }
        } else {
          Valredor.logger.debug("User is logged out, not writing user cache");
        }

        if (response.getBooleanExtra("silent", false)) {
          // Silent login, no response is sent.
          Valredor.logger.debug("Silent login, returning");
          return;
        }

      } catch (RequestException requestException) {
        // Any failure in the profile fetch or trip processing clears the account, which sends the
        // failure broadcast below. Only a RequestException carries an error message to include.
        errorResponse = requestException.getError();
        Valredor.logger.error("Error loading profile for user", requestException);
        account = null;
      } catch (Throwable t) {
        Valredor.logger.error("Error loading profile for user", t);
        account = null;
      }

      if (account == null) {
        final ValredorIntent intent = this.getFailureIntent();
        intent.copyRequestId(response);
        // The request time is echoed back from the request, or 0 if it was never set.
        intent.putExtra("requestTime", response.getLongExtra("requestTime", 0L));
        if (errorResponse != null) {
          ErrorDetail detail = errorResponse.getDetail();
          intent.putExtra("error", detail.message);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      } else {
        response.respond(this, account);
      }
    }

    /**
     * Appends a PNR to the same ignore preference that onResult reads. This only happens when
     * debug mode and the auto_ignore_pnrs preference are both on. For example, stored "ABC1" plus
     * XYZ2 becomes "ABC1,XYZ2". Duplicates are not checked, and commit writes the preference
     * before returning.
     */
    public static void addToAutoIgnoreList(final String pnr) {
      if (!Valredor.debugMode)
        return;

      final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Valredor.getInstance());

      if (!preferences.getBoolean("auto_ignore_pnrs", false))
        return;

      Valredor.logger.debug("Adding " + pnr + " to auto ignore list");
      SharedPreferences.Editor editor = preferences.edit();
      String ignored = preferences.getString("ignored_pnrs", "");
      ignored = ignored.trim();
      if (ignored.length() > 0)
        ignored += ",";
      editor.putString("ignored_pnrs", ignored + pnr);
      editor.commit();
    }

    @Override
    public final ValredorIntent getFailureIntent() {
      return new ValredorIntent("com.valredor.rider.LookupMyTripsFailed");
    }

    @Override
    protected final String getTrackingAction() {
      return getString(R.string.ga_action_mytrips);
    }

    @Override
    protected final String getTrackingCategory(Intent i) {
      return getString(R.string.ga_category_login);
    }
}
