/*
 * Drives log in, log out, My Trips and My Account end to end from the home screen. It runs the
 * app's services through AppHost and checks Valredor's session and login state, the login fields
 * kept by PreferenceStore, and the account in the user store. The helpers share one sequence.
 * home() goes online and opens the home screen. logIn fills the form, taps it and idles so the
 * services finish. AppHost.next() returns the activity that was just started. restart drops what
 * is held in memory and reruns the application's onCreate, so tests can check what survives a new
 * process.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.BookingJobsTest.string;
import static com.valredor.rider.jobs.ChangeCancelJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valredor.rider.AppHost;
import com.valredor.rider.HomeActivity;
import com.valredor.rider.HostRunner;
import com.valredor.rider.LoginActivity;
import com.valredor.rider.MyTripsActivity;
import com.valredor.rider.R;
import com.valredor.rider.TripDetailsActivity;
import com.valredor.rider.TripLookupActivity;
import com.valredor.rider.Valredor;
import com.valredor.rider.WebActivity;
import com.valredor.rider.db.PreferenceStore;
import com.valredor.rider.model.Account;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J11-J14: log in, log out, My Trips and My Account, from the home screen against the stub
 * servers' user file (stubs/data/users.json).
 */
@RunWith(HostRunner.class)
public class AccountJobsTest {
    /**
     * This is the account most tests log in with, and its password here is rider123.
     */
    private static final String EMAIL = "qa.tester@example.com";

    /** The home screen the app reaches from its launcher. */
    private static HomeActivity home() {
        // Going online comes before the home screen opens, so every service started afterwards in
        // the test runs online.
        AppHost.online();
        return (HomeActivity) BookingJobsTest.home();
    }

    /** Fills the login screen and taps "Log in"; the services run. */
    private static void logIn(Activity login, String email, String password, boolean stay) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.stay_logged_in)).setChecked(stay);
        // Typing alone starts nothing; the tap sends the login.
        tap(login, "Log in");
        // The idle runs the login services and their replies, so by the time logIn returns either
        // the session or an error dialog exists.
        AppHost.idle();
    }

    /** Logs in from the home screen's button. */
    private static LoginActivity logIn(HomeActivity home, String email, String password, boolean stay) {
        home.findViewById(R.id.home_login_button).performClick();
        // The cast fails the test if the button opened anything other than the login screen.
        LoginActivity login = (LoginActivity) AppHost.next();
        logIn(login, email, password, stay);
        return login;
    }

    /** Taps the button showing this text. */
    private static void tap(Activity activity, String text) {
        // getTouchables returns only views that are visible, enabled and clickable, so a hidden or
        // disabled button is never tapped. The first Button whose text matches exactly wins.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        // When nothing matches, the test fails at once rather than going on without the tap.
        throw new AssertionError("No button " + text);
    }

    static String dialogMessage() {
        // Reads only the latest AlertDialog that Robolectric recorded, so each check must follow
        // the action that shows its dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Confirms the logout dialog. */
    private static void confirmLogout() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the dialog is the logout confirmation before pressing anything.
        assertEquals(string(R.string.logout_confirmation), dialogMessage());
        // Pressing the positive button confirms the logout, and the idle lets it finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static String stored(String key) {
        // The value is read through PreferenceStore wrapping the default preferences, the same
        // wrapper that a later test writes a wrong password through.
        return new PreferenceStore(RuntimeEnvironment.getApplication(),
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).getString(key, null);
    }

    /** A new start of the app's process: what it held in memory is gone, what it stored stays. */
    private static void restart() {
        // In-memory login state is cleared before onCreate reruns. Anything the session holds
        // afterwards must therefore have been loaded from storage.
        Valredor.setSession(null);
        Valredor.setLoginState(Valredor.STATE_NONE);
        Valredor.setLoginCredentials(null, null);
        // firstResume is set back so that the next resume behaves like the first one of a new
        // process.
        Valredor.firstResume = true;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * A logout must clear the session, the stored e-mail and password, and the saved account
     * together. Any one left behind fails the check.
     */
    private static void assertLoggedOut() {
        assertNull(Valredor.getSession());
        assertTrue(Valredor.isLoggedOut());
        assertNull(stored("login_email"));
        assertNull(stored("login_password"));
        assertNull(Valredor.getUserStore().loadAccount());
    }

    @Test
    public void logInStayingLoggedInKeepsTheSessionAcrossARestart() {
        // Logs in with staying logged in, which is what should make the login fields and the
        // account persist.
        LoginActivity login = logIn(home(), EMAIL, "rider123", true);

        assertTrue(login.isFinishing());
        Account account = Valredor.getSession();
        assertEquals("Quinn", account.firstName);
        assertEquals(2, account.upcomingTrips.size());
        // Staying logged in stores both the e-mail and the password.
        assertEquals(EMAIL, stored("login_email"));
        assertEquals("rider123", stored("login_password"));
        // The account saved to the user store keeps both trips.
        assertEquals(2, Valredor.getUserStore().loadAccount().trips.size());
        // Only the trip leaving tomorrow is near: its reservation was fetched and cached.
        assertTrue(Valredor.getUserStore().contains(account.upcomingTrips.get(0).pnrNumber));
        assertFalse(Valredor.getUserStore().contains(account.upcomingTrips.get(1).pnrNumber));

        restart();
        // The session is back before any screen opens, loaded from what staying logged in stored.
        assertEquals("Quinn", Valredor.getSession().firstName);
        HomeActivity home = home();
        assertTrue(Valredor.isLoggedIn());
        // A logged-in home screen swaps the login button for the account button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_account_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_login_button).getVisibility());
    }

    @Test
    public void logInForOnceEndsWithTheApp() {
        // Without staying logged in the login still finishes and sets the session in memory, but
        // no login is stored.
        assertTrue(logIn(home(), EMAIL, "rider123", false).isFinishing());
        assertEquals("Quinn", Valredor.getSession().firstName);
        assertNull(stored("login_email"));

        restart();
        HomeActivity home = home();
        // After the restart there is nothing stored to load, so the session stays empty and the
        // home screen offers the login button again.
        assertNull(Valredor.getSession());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_button).getVisibility());
    }

    @Test
    public void logInChecksItsFieldsShowsTheServerErrorAndLinksToTheAccountPages() {
        home().findViewById(R.id.home_login_button).performClick();
        LoginActivity login = (LoginActivity) AppHost.next();

        // Empty fields fail the form's own check.
        logIn(login, "", "", false);
        assertEquals(string(R.string.login_fields_error_body), dialogMessage());
        // An e-mail with no domain gets the same message as empty fields.
        logIn(login, "qa.tester", "rider123", false);
        assertEquals(string(R.string.login_fields_error_body), dialogMessage());
        // A wrong password gets the server's wording, which is compared as literal text rather
        // than as a string resource.
        logIn(login, EMAIL, "wrong", false);
        assertEquals("The e-mail address or password is incorrect.", dialogMessage());
        // A failed login keeps the screen open and sets no session.
        assertFalse(login.isFinishing());
        assertNull(Valredor.getSession());

        tap(login, "Forgot password");
        // Forgot password opens inside the app's WebActivity.
        Activity reset = AppHost.next();
        assertTrue(reset instanceof WebActivity);
        assertEquals("http://reset-password.example", lastLoadedUrl(reset));
        tap(login, "Create an account");
        // Create an account leaves the app as an ACTION_VIEW intent, so it is read from the
        // started-activity queue instead of through AppHost.next().
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, create.getAction());
        assertEquals("http://create-account.example", create.getDataString());
    }

    @Test
    public void logOutFromTheHomeMenuMyAccountAndTheBaseMenu() {
        HomeActivity home = home();
        logIn(home, EMAIL, "rider123", true);
        // Logs out through the home screen's own menu item.
        menu(home, R.id.menu_logout);
        confirmLogout();
        // The logout is checked from the home menu here, then from My Account and from the lookup
        // screen below, each time after a fresh login.
        assertLoggedOut();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_button).getVisibility());

        logIn(home, EMAIL, "rider123", true);
        home.findViewById(R.id.home_account_button).performClick();
        menu(AppHost.next(), R.id.menu_logout);
        confirmLogout();
        assertLoggedOut();

        logIn(home, EMAIL, "rider123", true);
        home.findViewById(R.id.home_my_trips_button).performClick();
        // Item 0 on My Trips opens the trip lookup, and the logout is then made from that screen's
        // menu.
        menu(AppHost.next(), 0);
        Activity lookup = AppHost.next();
        assertTrue(lookup instanceof TripLookupActivity);
        menu(lookup, R.id.menu_logout);
        confirmLogout();
        assertLoggedOut();
    }

    @Test
    public void myTripsListsUpcomingThenPastTripsOpensOneAndSearches() {
        HomeActivity home = home();
        // This account has both upcoming and past trips and does not stay logged in.
        logIn(home, "avery.commuter@example.com", "rider321", false);
        home.findViewById(R.id.home_my_trips_button).performClick();
        MyTripsActivity trips = (MyTripsActivity) AppHost.next();

        Account account = Valredor.getSession();
        String upcoming = account.upcomingTrips.get(0).pnrNumber;
        String past = account.pastTrips.get(0).pnrNumber;
        ViewGroup list = (ViewGroup) trips.findViewById(R.id.upcoming_trips);
        // The two rows are the upcoming trip followed by the past one. Each is matched by the RES#
        // reference in its content description.
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(0).getContentDescription().toString().contains("RES# " + upcoming));
        assertTrue(list.getChildAt(1).getContentDescription().toString().contains("RES# " + past));

        // Tapping the second row opens the details of the past trip, whose reference must appear
        // among its texts.
        list.getChildAt(1).performClick();
        Activity details = AppHost.next();
        assertTrue(details instanceof TripDetailsActivity);
        assertTrue(AppHost.texts(details).toString().contains(past));

        // Item 0 on My Trips leads to the lookup screen here too.
        menu(trips, 0);
        assertTrue(AppHost.next() instanceof TripLookupActivity);
    }

    @Test
    public void myTripsWithoutTripsSaysSo() {
        HomeActivity home = home();
        logIn(home, "sam.newcomer@example.com", "rider789", false);
        // With no trips the home button is hidden, so My Trips is reached through the menu
        // instead.
        assertEquals(View.GONE, home.findViewById(R.id.home_my_trips_button).getVisibility());
        menu(home, R.id.menu_my_trips);
        Activity trips = AppHost.next();

        assertEquals(0, Valredor.getSession().trips.size());
        // The list still holds one child, the no-trips row, rather than none.
        assertEquals(1, ((ViewGroup) trips.findViewById(R.id.upcoming_trips)).getChildCount());
        assertTrue(trips.findViewById(R.id.no_trips_text).isShown());
        // Its profile is complete all the same: My account shows the addresses.
        home.findViewById(R.id.home_account_button).performClick();
        assertTrue(AppHost.texts(AppHost.next()).toString().contains("5 Station Square"));
    }

    @Test
    public void myAccountShowsTheProfileAndOpensEditProfileAndRewards() {
        HomeActivity home = home();
        logIn(home, EMAIL, "rider123", true);
        home.findViewById(R.id.home_account_button).performClick();
        Activity account = AppHost.next();
        String texts = AppHost.texts(account).toString();
        // The texts are passed as the failure message, so a failed check shows everything that was
        // on screen.
        assertTrue(texts, texts.contains("Ms. Quinn Tester, " + EMAIL + ", " + string(R.string.receiving_promotions)));
        assertTrue(texts, texts.contains("7001234567"));
        assertTrue(texts, texts.contains("PO Box 42"));

        // The edit page signs in on the operator's web sign-in first (the stand-in of stubs/server)
        // with the stored login, and opens with the session cookie it sets.
        tap(account, "Edit profile");
        WebActivity edit = (WebActivity) AppHost.next();
        AppHost.idle();
        // The edit page's first text is its title.
        assertEquals(string(R.string.edit_account_title), AppHost.texts(edit).get(0));
        assertEquals(edit.getIntent().getDataString(), lastLoadedUrl(edit));
        assertTrue(CookieManager.getInstance().getCookie("https://web.vendor.example/").contains("session="));
        // With a wrong stored password the sign-in refuses, the app says it failed.
        new PreferenceStore(account, PreferenceManager.getDefaultSharedPreferences(account)).edit()
            .putString("login_password", "wrong").commit();
        // This tap reads the wrong password just committed, so the commit must come before it.
        tap(account, "Edit profile");
        AppHost.next();
        AppHost.idle();
        // The refused sign-in is reported with authentication_failed_body.
        assertEquals(string(R.string.authentication_failed_body), dialogMessage());

        tap(account, "Guest Rewards");
        // Guest Rewards opens its page in a WebActivity.
        assertEquals("http://rewards.railway.example", lastLoadedUrl(AppHost.next()));
    }

    private static String lastLoadedUrl(Activity web) {
        // Reads the URL last handed to the screen's WebView, whether or not the page finished
        // loading.
        return shadowOf((WebView) web.findViewById(R.id.web_web_view)).getLastLoadedUrl();
    }
}
