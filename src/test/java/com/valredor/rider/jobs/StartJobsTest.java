/*
 * Robolectric tests that drive the app's start and its home screen through the shared AppHost
 * helper. Before each test, newProcess clears the in-memory startup attributes and session and
 * puts the host back online. The tests then launch or build StartupActivity, HomeActivity or
 * StartupService and check the screens, stored files, provider rows and started intents. State
 * shared between the steps is the startup file in the app's files directory: whether it exists and
 * how old it is decides whether a start shows the loading screen. Server outages are simulated by
 * pointing the host at a port that nothing listens on.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.ChangeCancelJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.valredor.rider.AboutValredorActivity;
import com.valredor.rider.AppHost;
import com.valredor.rider.DebugSettingsActivity;
import com.valredor.rider.FareSearchActivity;
import com.valredor.rider.HomeActivity;
import com.valredor.rider.HostRunner;
import com.valredor.rider.LoginActivity;
import com.valredor.rider.MyAccountActivity;
import com.valredor.rider.MyTripsActivity;
import com.valredor.rider.R;
import com.valredor.rider.ServiceHost;
import com.valredor.rider.StartupActivity;
import com.valredor.rider.StationPickerActivity;
import com.valredor.rider.StatusActivity;
import com.valredor.rider.TripLookupActivity;
import com.valredor.rider.Valredor;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.service.StartupService;
import com.valredor.rider.ui.ScalableImageView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J1, J26 and J2: the start from the launcher (loading screen, startup attributes, station sync),
 * and the home screen with its buttons, menu and promos, against the stub servers.
 */
@RunWith(HostRunner.class)
public class StartJobsTest {
    /**
     * The Robolectric application, used by every helper to read strings, query the content
     * resolver and inspect started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Whether this file exists, and when it was last modified, is how the tests tell if startup
     * attributes were written to disk and whether they count as expired.
     */
    private final File startupFile = new File(app.getFilesDir(), "startup.dat");

    /** A new process on a new install: nothing held in memory, nothing stored. */
    @Before
    public void newProcess() {
        // Both are static, so without clearing them, attributes or a session left by an earlier
        // test would let a start skip the loading screen.
        Valredor.setStartupAttributes(null);
        Valredor.setSession(null);
        // Tests that point the host at a closed port would otherwise leave every later test unable
        // to reach the stub servers.
        AppHost.online();
    }

    /** J1: the loading screen loads the startup attributes and opens home; the next start skips it. */
    @Test
    public void startLoadsAttributesThenGoesHome() {
        // The first screen must be the loading screen, and its only text must be the app name.
        Activity startup = AppHost.launch();
        assertTrue(startup instanceof StartupActivity);
        assertEquals(Arrays.asList("Valredor"), AppHost.texts(startup));
        // The file exists only once the load has stored the attributes, and discounts show they
        // were parsed.
        assertTrue(startupFile.exists());
        assertFalse(Valredor.getStartupAttributes().discounts.isEmpty());
        // AppHost.next returns the screen that was started next. The startup screen must also
        // finish so that Back does not return to it.
        assertTrue(AppHost.next() instanceof HomeActivity);
        assertTrue(startup.isFinishing());

        // Second start, fresh attributes on file: home at once, before any service runs.
        Valredor.setStartupAttributes(null);
        // Memory is cleared but the file is kept, and the activity is only created, never started.
        // Finishing at once therefore shows that the file alone lets onCreate go straight home.
        assertTrue(createStartup().isFinishing());
        // The intent is read from the shadow because the activity was built outside AppHost.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** J1 with the server down on a first start: the loading screen asks for a network. */
    @Test
    public void withoutServerTheLoadingScreenAsksForANetwork() throws IOException {
        // unusedPort returns a port whose probe socket has already closed, so connections to it
        // fail. Both addresses handed to pointAt go there.
        String down = "localhost:" + unusedPort();
        AppHost.pointAt(down, down);
        Activity startup = AppHost.launch();
        assertEquals(app.getString(R.string.network_required_message), dialogMessage());
        // The loading screen stays open, writes no file and starts nothing until a network is
        // found.
        assertFalse(startup.isFinishing());
        assertFalse(startupFile.exists());
        assertNull(AppHost.next());
    }

    /** Expired attributes bring back the loading screen; with the server down the old ones still do. */
    @Test
    public void expiredAttributesAreLoadedAgain() throws IOException {
        // A full start first, so that the startup file exists and is fresh.
        home();
        // Two days back: 2 * 24 * 3600 = 172,800, times 1000L gives 172,800,000 ms. The long
        // factor makes the product a long.
        long expired = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        assertTrue(startupFile.setLastModified(expired));
        Valredor.setStartupAttributes(null);
        // An out-of-date file no longer lets the startup screen finish in onCreate.
        assertFalse(createStartup().isFinishing());

        // With the servers down, the old attributes still lead home.
        String down = "localhost:" + unusedPort();
        AppHost.pointAt(down, down);
        AppHost.launch();
        assertTrue(AppHost.next() instanceof HomeActivity);
        // Times are compared in whole seconds because file systems may store modification times
        // more coarsely than milliseconds. An unchanged time shows the failed load did not rewrite
        // the file.
        assertEquals(expired / 1000, startupFile.lastModified() / 1000);

        // Back online, a new load replaces the attributes and touches the file, so it is newer
        // than the backdated time.
        AppHost.online();
        Valredor.setStartupAttributes(null);
        AppHost.launch();
        assertTrue(AppHost.next() instanceof HomeActivity);
        assertFalse(Valredor.getStartupAttributes().isExpired());
        assertTrue(startupFile.lastModified() > expired);
    }

    /** J1 signed in: a release build refreshes the trips at the start too, not only a debuggable one. */
    @Test
    public void aSignedInStartRefreshesTheTripsInAReleaseBuild() throws Exception {
        // home() stores the attributes, and the credentials make the start a signed-in one.
        home();
        Valredor.setLoginCredentials("qa.tester@example.com", "rider123");
        Intent load = new Intent("com.valredor.rider.LoadStartupIntent");
        // The static flag is forced to release mode and restored in finally, so a failing call
        // cannot leave later tests in release mode.
        boolean debug = Valredor.debugMode;
        Valredor.debugMode = false;
        try {
            // The load intent is passed to a StartupService built and created by Robolectric,
            // outside the usual service start.
            ServiceHost.handle(Robolectric.buildService(StartupService.class, load).create().get(), load);
        } finally {
            Valredor.debugMode = debug;
        }
        List<String> started = new ArrayList<String>();
        // Drains every service intent the load started; the loop stops when the shadow returns
        // null.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        // The list of actions is the failure message, so a failure shows what was started instead.
        assertTrue(started.toString(), started.contains("com.valredor.rider.LookupMyTrips"));
    }

    /** J26: the start stores every station with its details; a later sync fetches only changed ones. */
    @Test
    public void startSyncsStationsIntoTheProvider() {
        // After a full start, the provider is queried for every station's id and last_modified.
        home();
        Cursor cursor = app.getContentResolver().query(StationContentProvider.CONTENT_URI,
            new String[] { "_id", "last_modified" }, null, null, null);
        // Twelve stations, each stamped with the server's modification time.
        assertEquals(12, cursor.getCount());
        while (cursor.moveToNext()) {
            assertEquals("2026-01-05T08:00:00", cursor.getString(1));
        }
        cursor.close();
        // The name is the bare station name, while getTitle adds the state.
        assertEquals("Central Junction", StationContentProvider.getStation(app, "CJN").name);
        assertEquals("Central Junction, CT", StationContentProvider.getStation(app, "CJN").getTitle());

        // CJN changed on the server since it was stored; HBC did not, so its (altered) row stays.
        setColumn("CJN", "last_modified", "2025-06-01T00:00:00");
        setColumn("HBC", "station_name", "Old name");
        app.startService(new Intent("com.valredor.rider.UpdateStationsIntent"));
        // Lets the update service run before its results are read.
        AppHost.idle();
        assertEquals("2026-01-05T08:00:00", column("CJN", "last_modified"));
        assertEquals("Old name", column("HBC", "station_name"));
    }

    /** J2: the buttons, promos and menu of the home screen, signed out and in, each opening its screen. */
    @Test
    public void homeShowsButtonsPromosAndMenu() {
        // Signed out, home shows these five buttons, in this order.
        HomeActivity home = home();
        assertEquals(Arrays.asList("Buy tickets", "Stations", "Train status", "Find a trip", "Log in"), AppHost.texts(home));
        // assertPromo checks the description and the 120-pixel-wide downloaded bitmap.
        assertPromo(home, R.id.home_ad1, "Save 10% with promo code SAVE10");
        assertPromo(home, R.id.home_ad2, "Kids ride for half fare");
        assertOpens(button(home, "Buy tickets"), FareSearchActivity.class);
        assertOpens(button(home, "Stations"), StationPickerActivity.class);
        assertOpens(button(home, "Train status"), StatusActivity.class);
        assertOpens(button(home, "Find a trip"), TripLookupActivity.class);
        assertOpens(button(home, "Log in"), LoginActivity.class);

        // The first promo (external false) opens in the browser, the second in the app.
        home.findViewById(R.id.home_ad1).performClick();
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertTrue(ad.getDataString().endsWith("cid=promo_save10"));
        home.findViewById(R.id.home_ad2).performClick();
        ad = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valredor.rider.ShowWebActivity", ad.getAction());
        assertTrue(ad.getDataString().contains("cid=promo_kids"));

        // menu comes from ChangeCancelJobsTest and holds the home screen's options menu.
        RoboMenu menu = menu(home);
        // Only visible items are listed, in menu order, so items hidden while signed out are not
        // counted.
        assertEquals(Arrays.asList("Log in", "About", "Rate this app", "Accessibility", "Debug settings"), visible(menu));
        assertOpens(menu, R.id.menu_login, LoginActivity.class);
        assertOpens(menu, R.id.menu_debug, DebugSettingsActivity.class);
        // About is looked up by its title rather than its id.
        assertOpens(menu, item(menu, "About"), AboutValredorActivity.class);
        // Rate opens the store URI with the referral parameters, matched exactly.
        click(item(menu, "Rate this app"));
        assertEquals("market://details?ref=riderratingmenulink&referrer=utm_source=rider&utm_medium=menulink"
            + "&utm_campaign=rating&id=com.valredor.rider", shadowOf(app).getNextStartedActivity().getDataString());
        click(item(menu, "Accessibility"));
        // Accessibility shows its text in a dialog rather than on a new screen.
        assertEquals(app.getString(R.string.disability_body), dialogMessage());

        // Signed in (the test account has trips, one an eTicket): My Trips and My Account.
        LoginActivity login = (LoginActivity) assertOpens(button(home, "Log in"), LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText("qa.tester@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("rider123");
        ((CheckBox) login.findViewById(R.id.stay_logged_in)).setChecked(false);
        // The login runs on the stub server; idle lets it finish so the session is set.
        button(login, "Log in").performClick();
        AppHost.idle();
        assertNotNull(Valredor.getSession());
        // A new home screen is needed because the existing one was built while signed out.
        home = (HomeActivity) AppHost.start(new Intent(app, HomeActivity.class));
        List<String> texts = AppHost.texts(home);
        // Only the last five texts are compared, because other texts come before the buttons.
        assertEquals(Arrays.asList("Buy tickets", "Stations", "Train status", "My trips", "My account"),
            texts.subList(texts.size() - 5, texts.size()));
        assertOpens(button(home, "My trips"), MyTripsActivity.class);
        assertOpens(button(home, "My account"), MyAccountActivity.class);
        menu = menu(home);
        assertEquals(Arrays.asList("Trip lookup", "eTicket", "Log out", "About", "Rate this app", "Accessibility",
            "Debug settings"), visible(menu));
        assertOpens(menu, R.id.menu_trip_lookup, TripLookupActivity.class);
        // The eTicket item starts an intent carrying the account's email and a six-character
        // pnrNumber from the test account's trips.
        click(menu.findItem(R.id.menu_eticket));
        Intent eticket = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valredor.rider.ShowETicket", eticket.getAction());
        assertEquals("qa.tester@example.com", eticket.getStringExtra("email"));
        assertEquals(6, eticket.getStringExtra("pnrNumber").length());
    }

    /** J2 offline: the online-only buttons ask for a network, Stations still opens. */
    @Test
    public void offlineTheOnlineButtonsAskForANetwork() {
        HomeActivity home = home();
        // Both Wi-Fi and mobile are marked disconnected, so no network of either kind is reported.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                NetworkInfo.State.DISCONNECTED));
        }
        // Every online-only button must show the network dialog and open nothing. The dialog is
        // dismissed so that dialogMessage's isShowing check fails if the next click shows none.
        for (String text : new String[] { "Buy tickets", "Train status", "Find a trip", "Log in" }) {
            button(home, text).performClick();
            assertEquals(text, app.getString(R.string.network_required_message), dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(text, shadowOf(app).getNextStartedActivity());
        }
        // Stations works offline.
        assertOpens(button(home, "Stations"), StationPickerActivity.class);
    }

    /** J2: a startup load that fails while home is open shows the server error. */
    @Test
    public void aFailedStartupLoadShowsTheServerError() throws IOException {
        // With the file deleted and memory cleared, the service has to fetch. Because the server
        // is down while home is open, the user sees the server error, not the network request.
        home();
        String down = "localhost:" + unusedPort();
        AppHost.pointAt(down, down);
        Valredor.setStartupAttributes(null);
        assertTrue(startupFile.delete());
        app.startService(new Intent("com.valredor.rider.LoadStartupIntent"));
        AppHost.idle();
        assertEquals(app.getString(R.string.server_error_message), dialogMessage());
    }

    /** Promos without a server are the built-in ones; once fetched they are kept for the week. */
    @Test
    public void promosAreKeptForTheWeek() throws IOException {
        // Only the second address goes to a closed port; the rider server stays reachable. The
        // promo then falls back to the app name as its description and a drawable with no bitmap.
        String rider = "localhost:" + AppHost.RIDER_PORT;
        AppHost.pointAt(rider, "localhost:" + unusedPort());
        HomeActivity home = home();
        ImageView ad = (ImageView) home.findViewById(R.id.home_ad1);
        assertEquals(app.getString(R.string.app_name), ad.getContentDescription());
        assertNull(((BitmapDrawable) ad.getDrawable()).getBitmap());

        // One online visit fetches the promos. After the second address goes down again, the
        // second promo still shows the downloaded image, so it was kept.
        AppHost.online();
        assertPromo(AppHost.start(new Intent(app, HomeActivity.class)), R.id.home_ad1, "Save 10% with promo code SAVE10");
        AppHost.pointAt(rider, "localhost:" + unusedPort());
        assertPromo(AppHost.start(new Intent(app, HomeActivity.class)), R.id.home_ad2, "Kids ride for half fare");
    }

    /** A view that scales its image to the width is measured before the image has come. */
    @Test
    public void scalableImageIsMeasuredWithoutAnImage() {
        // Measured with an exact width of 480 and at most 800 high before any image is set. The
        // width must still come out as 480.
        ScalableImageView image = new ScalableImageView(app);
        image.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(480, image.getMeasuredWidth());
    }

    /**
     * Reuses BookingJobsTest's start-to-home path and casts to this screen's type.
     */
    private static HomeActivity home() {
        return (HomeActivity) BookingJobsTest.home();
    }

    /**
     * Builds the startup screen from the real launcher intent and runs only create(), so tests can
     * see whether onCreate already finishes it.
     */
    private StartupActivity createStartup() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartupActivity.class, launcher).create().get();
    }

    /**
     * Binding port 0 lets the system choose a free port. Try-with-resources closes the socket
     * before returning, so nothing listens there afterwards.
     */
    private static int unusedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Reads the latest alert dialog and asserts it is showing, so a dismissed earlier dialog
     * cannot pass as the message.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** The promo shows its description and the downloaded mdpi image (120x60). */
    private static void assertPromo(Activity home, int id, String description) {
        // Casting to BitmapDrawable assumes the promo image is a plain bitmap.
        ImageView ad = (ImageView) home.findViewById(id);
        assertEquals(description, ad.getContentDescription().toString());
        assertEquals(120, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
    }

    /**
     * findViewsWithText matches case-insensitively on part of the text. So only a Button whose
     * full text equals the label and that is shown counts; otherwise an AssertionError is thrown.
     */
    private static Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) {
                return (Button) view;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * Clicks, checks the class of the next screen and returns it, so callers can go on to use that
     * screen, as with login.
     */
    private static Activity assertOpens(View button, Class<? extends Activity> screen) {
        button.performClick();
        Activity next = AppHost.next();
        assertEquals(screen, next.getClass());
        return next;
    }

    /**
     * Collects the titles of visible items in index order.
     */
    private static List<String> visible(RoboMenu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    /**
     * Finds the first item whose title equals the text exactly, or throws an AssertionError.
     */
    private static android.view.MenuItem item(RoboMenu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /**
     * RoboMenu holds RoboMenuItems, whose click runs the item's own click listener.
     */
    private static void click(android.view.MenuItem item) {
        ((org.robolectric.fakes.RoboMenuItem) item).click();
    }

    /**
     * Looks the item up by id, then uses the overload that takes the item.
     */
    private static void assertOpens(RoboMenu menu, int id, Class<? extends Activity> screen) {
        assertOpens(menu, menu.findItem(id), screen);
    }

    /**
     * Clicks the item and checks the screen that AppHost reports as started next.
     */
    private static void assertOpens(RoboMenu menu, android.view.MenuItem item, Class<? extends Activity> screen) {
        click(item);
        assertEquals(screen, AppHost.next().getClass());
    }

    /**
     * Rows are keyed by station code in _id, so this changes one station's column directly in the
     * provider.
     */
    private void setColumn(String code, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        app.getContentResolver().update(StationContentProvider.CONTENT_URI, values, "_id=?", new String[] { code });
    }

    /**
     * Reads one column from the row with this station code; the cursor is closed before the value
     * is returned.
     */
    private String column(String code, String column) {
        Cursor cursor = app.getContentResolver().query(StationContentProvider.CONTENT_URI, new String[] { column },
            "_id=?", new String[] { code }, null);
        cursor.moveToNext();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
