/*
 * Checks how the app's own services turn stub-server answers into local broadcasts: a test starts
 * a request intent on the application, runs the queued services and inspects the one reply heard.
 * The setUp method puts AppHost online before each test, and most tests call home() first so the
 * app is launched against the stub servers before the server address or the reported version is
 * changed. Tests that restart the app with a fake version rely on the stored preference being
 * written before onCreate runs again.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.BookingJobsTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.ServiceHost;
import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.ServerUrls;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * Issue 11: the app's rules for the server's answers, through its own services against the stub
 * servers: the error envelope, "606" and a server nothing listens on.
 */
@RunWith(HostRunner.class)
public class ServerRulesTest {
    private static final String DOWN = "com.valredor.rider.InternetDownIntent";
    private static final String FAILED = "com.valredor.rider.LookupReservationFailed";
    private static final String EMAIL = "qa.tester@example.com";
    /**
     * The Robolectric application, used both to start services and to register the local receiver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.online();
    }

    /** Starts the request as a screen does, runs the services and returns the one reply heard. */
    private Intent ask(Intent request, String... actions) {
        // Final so the anonymous receiver can add to it; every matching broadcast lands here in
        // arrival order.
        final List<Intent> heard = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // DOWN is always in the filter, so an internet-down reply is heard even when the caller
        // lists only other actions.
        IntentFilter filter = new IntentFilter(DOWN);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // startService only queues the service; runServices then runs it, so the reply is
        // broadcast while the receiver is still registered. Unregistering before runServices would
        // leave the list empty.
        app.startService(request);
        ServiceHost.runServices();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Exactly one reply is required, so a service that sent both a failure and internet down
        // would fail here.
        assertEquals(1, heard.size());
        // Ties the reply to this request as ValredorIntent.matchesRequest defines it, so a stray
        // broadcast with the right action does not pass.
        assertTrue(ValredorIntent.matchesRequest(request, heard.get(0)));
        return heard.get(0);
    }

    private static ValredorIntent lookup(String pnr, String email) {
        ValredorIntent request = new ValredorIntent("com.valredor.rider.LookupReservation");
        request.putExtra("pnrNumber", pnr);
        request.putExtra("email", email);
        return request;
    }

    /** A new start of the app with the debug setting that sends another version number. */
    private void restartAs(String version) {
        // commit writes synchronously, so the following onCreate reads the fake version.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fake_version", true)
            .putString("fake_version_number", version).commit();
        // Session and login state are cleared so onCreate behaves like a fresh start rather than
        // keeping the signed-in user.
        Valredor.setSession(null);
        Valredor.setLoginState(Valredor.STATE_NONE);
        // Calling onCreate again rereads the settings; the assertion confirms the fake version was
        // taken up.
        app.onCreate();
        assertEquals(version, Valredor.versionName);
    }

    @Test
    public void serverErrorIsTheFailureReplyWithTheServersMessageAndCode() {
        home();
        ValredorIntent status = new ValredorIntent("com.valredor.rider.LookupTrainStatus");
        status.putExtra("trainNumber", "4242");
        status.putExtra("origin", "HBC");
        status.putExtra("dateTime", "2030-01-02");
        // Both the failure and the success action are listened for, so the action check below
        // shows which one the service chose.
        Intent reply = ask(status, "com.valredor.rider.LookupTrainStatusFailed", "com.valredor.rider.LookupTrainStatusResponse");
        assertEquals("com.valredor.rider.LookupTrainStatusFailed", reply.getAction());
        assertEquals("There is no train 4242 in the timetable.", reply.getStringExtra("error"));
        assertEquals("TRAIN_UNKNOWN", reply.getStringExtra("errorCode"));
    }

    /** An error answer without its detail, which onServerError allows for, is still the failure reply. */
    @Test
    public void serverErrorWithoutDetailIsTheFailureReply() throws Exception {
        home();
        // Port 0 lets the system pick a free port, read back in pointAt below.
        HttpsServer bare = HttpsServer.create(new InetSocketAddress(0), 0);
        // Uses the stub keystore so the app's HTTPS connection to this server succeeds.
        bare.setHttpsConfigurator(new HttpsConfigurator(StubServer.tls(Paths.get("stubs/localhost.jks"))));
        bare.createContext("/", exchange -> {
            // An error envelope with no message or code, so the reply's error extra is null.
            byte[] body = "{\"responseCode\":\"ERROR\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            // Only the rider server moves to the bare server; the content server stays the stub.
            AppHost.pointAt("localhost:" + bare.getAddress().getPort(), "localhost:" + AppHost.CONTENT_PORT);
            ValredorIntent status = new ValredorIntent("com.valredor.rider.LookupTrainStatus");
            status.putExtra("trainNumber", "4242");
            Intent reply = ask(status, "com.valredor.rider.LookupTrainStatusFailed", "com.valredor.rider.LookupTrainStatusResponse");
            assertEquals("com.valredor.rider.LookupTrainStatusFailed", reply.getAction());
            assertNull(reply.getStringExtra("error"));
        } finally {
            // In finally so the server stops even when an assertion fails; 0 means no wait for
            // open exchanges.
            bare.stop(0);
        }
    }

    /** "606" for an old version: the upgrade dialog, whose Google Play button opens the store page. */
    @Test
    public void oldVersionIsAskedToUpgrade() {
        home();
        // Restart after the first launch, so the next lookup is sent with version 1.9.0.
        restartAs("1.9.0");
        home().findViewById(R.id.home_trip_lookup_button).performClick();
        Activity form = AppHost.next();
        ((EditText) form.findViewById(R.id.reservation_number)).setText("ZZZ999");
        ((EditText) form.findViewById(R.id.email)).setText(EMAIL);
        form.findViewById(R.id.find_trip_button).performClick();
        // The first screen started is skipped; the one after it must be the trip lookup screen
        // that shows the upgrade dialog.
        AppHost.next();
        assertEquals("com.valredor.rider.TripLookupActivity", AppHost.next().getClass().getName());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.please_upgrade), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.google_play), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The store intent is recorded on the application's shadow.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valredor.rider", store.getDataString());
    }

    /** A trip the phone holds answers any server error but a security error. */
    @Test
    public void storedTripStandsInForAllButSecurityErrors() {
        Activity home = home();
        home.findViewById(R.id.home_login_button).performClick();
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText("rider123");
        ((CheckBox) login.findViewById(R.id.stay_logged_in)).setChecked(true);
        // The Log in button is found by its text among the touchable views and clicked.
        for (View button : login.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && "Log in".equals(((Button) button).getText().toString())) {
                button.performClick();
            }
        }
        AppHost.idle();
        // Staying logged in stores the session's trips, so the first upcoming trip's PNR must be
        // in the user store.
        String pnr = Valredor.getSession().upcomingTrips.get(0).pnrNumber;
        assertTrue(Valredor.getUserStore().contains(pnr));

        // A wrong email gives SEC_VERIFY as a failure even though the trip is stored.
        Intent reply = ask(lookup(pnr, "someone@example.com"), FAILED);
        assertEquals("SEC_VERIFY", reply.getStringExtra("errorCode"));

        // With the old version the server answers with an error, yet the stored trip comes back as
        // a normal response.
        restartAs("1.9.0");
        home();
        reply = ask(lookup(pnr, EMAIL), FAILED, "com.valredor.rider.LookupReservationResponse");
        assertEquals("com.valredor.rider.LookupReservationResponse", reply.getAction());
        assertEquals(pnr, ((Reservation) Valredor.getResponse(reply)).pnrNumber);
    }

    /** Nothing listening on the content server: a page fetch answers internet down. */
    @Test
    public void unreachableServerIsInternetDownForAPageFetch() {
        home();
        // Nothing listens on port 1, so every connection to either host fails.
        AppHost.pointAt("localhost:1", "localhost:1");
        ValredorIntent page = new ValredorIntent("com.valredor.rider.FetchHttp");
        // The base URL is read after pointAt, so the fetch targets the unreachable content host.
        page.putExtra("url", ServerUrls.getBaseUrl(app) + "pagename=am/MobilePopup");
        // The internet-down reply is heard through the DOWN action that ask always adds.
        assertEquals(DOWN, ask(page, "com.valredor.rider.FetchHttpResponse").getAction());
    }
}
