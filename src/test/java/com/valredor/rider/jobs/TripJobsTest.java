/*
 * Drives the trip screens end to end: each test reaches a screen through the lookup form on home
 * or through an app-scheme deep link, then checks its texts, menu items, dialogs and started
 * intents. Reservation numbers come from a direct query to the stub server's MyTrips, so the tests
 * follow whatever paid trips the stub data holds. Menu items are fired through a hand-built
 * options menu wired back to the activity, and labelled views are clicked after a recursive search
 * for visible text. Steps rely on AppHost.next() yielding the screen the last action opened, and
 * on AppHost.idle() letting pending work finish before started intents are read.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.AccountJobsTest.dialogMessage;
import static com.valredor.rider.jobs.BookingJobsTest.home;
import static com.valredor.rider.jobs.BookingJobsTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.ui.RouteContainer;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue [14], find a trip: the lookup by reservation number (J15), trip details (J16), the eTicket
 * and its deep links (J17), Samsung Wallet (J20) and add to calendar (J21), against the stub
 * servers, with the paid trips of stubs/data/users.json and the debug reservation AAAAAA.
 */
@RunWith(HostRunner.class)
public class TripJobsTest {
    /**
     * Account whose trips pnr() fetches and whose address the lookups send; a different address is
     * what produces the mismatch errors below.
     */
    private static final String EMAIL = "qa.tester@example.com";
    private Application app;

    @Before
    public void setUp() {
        // Shadowed below for started activities and broadcasts, and used to reach the analytics
        // tracker.
        app = RuntimeEnvironment.getApplication();
        // Every test begins online, before any test points a host elsewhere with pointAt.
        AppHost.online();
    }

    /** The number of the account's first paid trip from the station, as the server's MyTrips lists it. */
    private static String pnr(String origin) throws Exception {
        // Asks the stub server directly rather than through the app, so the test knows the
        // expected number before the UI looks it up.
        HttpsURLConnection post = (HttpsURLConnection) new URL("https://localhost:" + AppHost.RIDER_PORT
            + "/wsqa.northline.example/Rider/MyTrips").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The body is built by concatenation, so it stays valid JSON only while EMAIL has no
            // quote or backslash.
            out.write(("{\"userName\":\"" + EMAIL + "\",\"password\":\"rider123\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is read and parsed at once; a reply without "reservations" throws and
        // fails the calling test.
        JSONArray trips = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
            .getJSONArray("reservations");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            // Both the origin code and the PAID status must match, and the first such trip in the
            // server's order wins.
            if (origin.equals(trip.getString("origin")) && "PAID".equals(trip.getString("status"))) {
                return trip.getString("pnrNumber");
            }
        }
        // No match fails the test here instead of passing null on to the lookup.
        throw new AssertionError("No paid trip from " + origin);
    }

    /** Opens a link of the app's scheme, on a phone where the app has been started before. */
    private Activity deepLink(String uri) {
        // Starting home first gives the link an app that is already running, which the javadoc
        // names as the case under test.
        home();
        AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // A deep link asks for home, then the screen: the newest is the screen.
        return AppHost.next();
    }

    /** Opens the lookup from home and asks for the reservation with e-mail or phone. */
    private Activity lookUp(String number, String email, String phone) {
        // Each lookup starts again from home, so the stack is home, then the form, then whatever
        // the find button opens.
        home().findViewById(R.id.home_trip_lookup_button).performClick();
        Activity lookup = AppHost.next();
        text(lookup, R.id.reservation_number).setText(number);
        // When a phone is given only the phone field is filled; otherwise only the e-mail field,
        // so the form never holds both.
        text(lookup, phone == null ? R.id.email : R.id.phone_number).setText(phone == null ? email : phone);
        lookup.findViewById(R.id.find_trip_button).performClick();
        // This is the result screen on success; on a failed lookup the callers call next() again
        // to reach the form shown afresh.
        return AppHost.next();
    }

    /**
     * A wrong id gives null or a ClassCastException here rather than a quiet failure later.
     */
    private static EditText text(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** The screen's options menu, as the menu key opens it; its items go to the screen. */
    private static Menu menu(final Activity activity) {
        // Built outside any window; the callback sends an invoked item to the activity as an
        // options-panel selection, as the real panel would.
        MenuBuilder menu = new MenuBuilder(activity);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        // Create then prepare, in the order the window uses, so item visibility reflects the
        // screen's current state; there is no panel view, hence the null.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void tap(Activity activity, int id) {
        ((MenuItemImpl) menu(activity).findItem(id)).invoke();
        AppHost.idle();
    }

    private static void click(Activity activity, String text) {
        // The search starts at the decor view, so it covers the whole window, dialogs aside.
        View view = find(activity.getWindow().getDecorView(), text);
        // A failure names the missing label rather than surfacing later as a NullPointerException.
        assertNotNull("no " + text, view);
        view.performClick();
        AppHost.idle();
    }

    private static View find(View view, String text) {
        // Buttons are TextViews, so they match too; matching is by prefix, so "Change" finds any
        // visible label that begins with it, and the first hit in depth-first order wins.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        // The loop condition keeps a hidden group's children out of the search and skips the loop
        // for views that are not groups.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Intent started() {
        // Each call consumes one started intent, or gives null if there is none, so every action
        // below is followed by exactly one read to keep the queue in step.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void findATripByNumberAndEmailFromHome() throws Exception {
        String pnr = pnr("HBC");
        // The number is sent in lower case; the form upper-cases input (see lookupFormRules), so
        // the screen must still show the original number.
        Activity details = lookUp(pnr.toLowerCase(), EMAIL, null);

        List<String> texts = AppHost.texts(details);
        // The full list of texts is the failure message, which shows what the screen did show.
        assertTrue(texts.toString(), texts.contains("Reservation #" + pnr));
        assertTrue(texts.containsAll(Arrays.asList("Harbor City", "Central Junction", "View eTicket")));
        Menu menu = menu(details);
        assertTrue(menu.findItem(R.id.menu_calendar).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        tap(details, R.id.menu_share);
        // Sharing starts a chooser; the message itself is the intent carried in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("RES# " + pnr));
        tap(details, R.id.menu_cancel);
        assertEquals("com.valredor.rider.ShowCancelTrip", started().getAction());
        // Labels are matched by prefix, so "Ticket FAQ" also finds a longer label that starts with
        // it.
        click(details, "Ticket FAQ");
        assertEquals("com.valredor.rider.ShowFAQ", started().getAction());
        click(details, "Change");
        assertEquals("com.valredor.rider.ShowModifySearch", started().getAction());
        click(details, "Upgrade");
        assertEquals("com.valredor.rider.ShowTripOptions", started().getAction());
        click(details, "View eTicket");
        assertEquals("com.valredor.rider.ShowETicket", started().getAction());
    }

    /** A news reply without the reservation keeps the trip shown, and its buttons work. */
    @Test
    public void newsReplyWithoutTheReservationKeepsTheTrip() throws Exception {
        Activity details = lookUp(pnr("HBC"), EMAIL, null);
        // A news reply for this screen's intent with a null payload, which is the reply without a
        // reservation that the test name describes.
        new ValredorIntent("com.valredor.rider.LookupReservationNews", details.getIntent()).respond(app, null);
        // Lets the reply be handled before the button is clicked, so the click exercises the
        // screen as the reply left it.
        AppHost.idle();
        click(details, "View eTicket");
        assertEquals("com.valredor.rider.ShowETicket", started().getAction());
    }

    @Test
    public void lookupFormRules() throws Exception {
        home().findViewById(R.id.home_trip_lookup_button).performClick();
        Activity lookup = AppHost.next();
        EditText number = text(lookup, R.id.reservation_number);
        EditText phone = text(lookup, R.id.phone_number);
        EditText email = text(lookup, R.id.email);
        View find = lookup.findViewById(R.id.find_trip_button);

        // Letters and digits only, in capitals, six at most.
        number.setText("ab-c 12x9");
        // Trace: "ab-c 12x9" loses the dash and space, becomes "ABC12X9" in capitals, and is cut
        // to six, dropping the final 9.
        assertEquals("ABC12X", number.getText().toString());
        // A full number alone does not enable the button; a contact is needed too.
        assertFalse(find.isEnabled());
        phone.setText("555 555 0123");
        assertTrue(find.isEnabled());
        // E-mail and phone exclude each other: focusing one clears the other.
        email.requestFocus();
        assertEquals("", phone.getText().toString());
        email.setText(EMAIL);
        phone.requestFocus();
        assertEquals("", email.getText().toString());
        // Focusing the phone emptied the e-mail, leaving no contact, so the button turns off
        // again.
        assertFalse(find.isEnabled());
    }

    @Test
    public void findATripByPhoneAndWrongPairs() throws Exception {
        String pnr = pnr("BYV");
        // The phone is typed with brackets, a space and a dash, and the lookup still finds the
        // trip.
        Activity details = lookUp(pnr, null, "(555) 555-0123");
        assertTrue(AppHost.texts(details).contains("Lakeside"));

        // The server's own message for a wrong pair, on the lookup screen again.
        lookUp(pnr, "someone@example.com", null);
        // A failed lookup lands on a fresh lookup form rather than on details.
        assertEquals("com.valredor.rider.TripLookupActivity", AppHost.next().getClass().getName());
        // This is the server's wording with the number filled in, unlike the app's resource
        // strings checked elsewhere.
        assertEquals("The e-mail address or phone number does not match reservation " + pnr + ".", dialogMessage());

        // No answer from the server: the app's own message.
        AppHost.pointAt("localhost:1", "localhost:" + AppHost.CONTENT_PORT);
        lookUp(pnr, EMAIL, null);
        // Takes the form that comes back so the dialog read next belongs to it.
        AppHost.next();
        assertEquals(string(R.string.reservation_lookup_error_message), dialogMessage());
    }

    @Test
    public void debugReservationMismatchAndLegacyFallback() throws Exception {
        // The debug reservation comes from res/raw through its trip deep link, over home.
        Activity details = deepLink("valredor://trip?pnr=AAAAAA&email=" + EMAIL);
        // The debug trip shows both a departure and a return leg.
        assertTrue(AppHost.texts(details).containsAll(Arrays.asList("Reservation #AAAAAA", "Northgate", "Departure", "Return")));

        // Its e-mail is checked by the app itself.
        lookUp("AAAAAA", "someone@example.com", null);
        // The message is the app's string resource, unlike the server's sentence for a wrong pair
        // above.
        assertEquals(string(R.string.reservation_mismatch_error_message), dialogMessage());

        // A trip opened from the home teaser retries a security error on the legacy action.
        String pnr = pnr("HBC");
        // Opens details directly with a wrong address and legacyFallback set, as the home teaser
        // would, so the first request fails its security check.
        AppHost.start(new Intent("com.valredor.rider.ShowTripDetails").putExtra("pnrNumber", pnr)
            .putExtra("email", "someone@example.com").putExtra("legacyFallback", true));
        assertEquals("com.valredor.rider.TripLookupActivity", AppHost.next().getClass().getName());
        assertTrue(dialogMessage().startsWith("The e-mail address or phone number does not match"));
        // The retry leaves no trace on screen, so the test looks for its analytics event among
        // every tracked hit.
        boolean legacy = false;
        for (Map<String, String> hit : EasyTracker.getInstance(app).hits) {
            // With |= any one matching hit is enough, wherever it falls in the list.
            legacy |= "RetrieveReservation: SEC_VERIFY".equals(hit.get(Fields.EVENT_LABEL));
        }
        assertTrue(legacy);
    }

    /** Hiding a segment's service alert takes its marker off the trip's card. */
    @Test
    public void hiddenServiceAlertLeavesTheCard() throws Exception {
        Activity details = deepLink("valredor://trip?pnr=AAAAAA&email=" + EMAIL);
        // The first RouteContainer in the window is the trip's first segment card.
        RouteContainer route = BookingJobsTest.first(details.getWindow().getDecorView(), RouteContainer.class);
        route.hideAlert();
        assertEquals(View.GONE, route.findViewById(R.id.route_alert).getVisibility());
    }

    @Test
    public void eTicketFromItsDeepLink() throws Exception {
        String pnr = pnr("HBC");
        Activity ticket = deepLink("valredor://eticket?pnr=" + pnr + "&email=" + EMAIL);
        // Passenger names appear in a single text, one per line.
        assertTrue(AppHost.texts(ticket).contains("Quinn Tester\nRobin Tester"));
        ImageView qr = (ImageView) ticket.findViewById(R.id.qrcode);
        // Both checks are needed: a visible view with no drawable would mean no code was drawn.
        assertTrue(qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null);

        ticket.findViewById(R.id.origin).performClick();
        // Tapping the origin starts a station screen keyed by the station code.
        assertEquals("HBC", started().getStringExtra("stationCode"));
        // Calling is offered on disrupted trains, directions on buses only.
        ticket.findViewById(R.id.disruption_notice).performClick();
        assertEquals("tel:15555550123", started().getDataString());
        Menu menu = menu(ticket);
        // The item is hidden on this trip, yet the tap below still starts the maps app, since tap
        // invokes hidden items as well.
        assertFalse(menu.findItem(R.id.menu_directions).isVisible());
        tap(ticket, R.id.menu_directions);
        assertEquals("com.google.android.apps.maps", started().getComponent().getPackageName());
        tap(ticket, R.id.menu_trip_details);
        assertEquals("com.valredor.rider.ShowTripDetails", started().getAction());

        // A number that is not six characters long.
        assertNull(deepLink("valredor://eticket?pnr=AB12&phone=5555550123"));
        assertEquals(string(R.string.not_valid_pnr), dialogMessage());
    }

    /** Samsung Wallet's answer to a check-ticket broadcast. */
    private void walletAnswers(String code) {
        // Relies on the check being the latest broadcast the app sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent check = sent.get(sent.size() - 1);
        assertEquals("com.sec.android.wallet.action.CHECK_TICKET", check.getAction());
        // Replies on the action the app named in RESULT_ACTION, with the request's BOUNCE_ID and
        // the code under test.
        app.sendBroadcast(new Intent(check.getStringExtra("RESULT_ACTION"))
            .putExtra("BOUNCE_ID", check.getStringExtra("BOUNCE_ID")).putExtra("RESULT_CODE", code));
        AppHost.idle();
    }

    @Test
    public void samsungWalletTicket() throws Exception {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.sec.android.wallet";
        // Installing a package under the wallet's name is how the app sees a wallet on the phone.
        shadowOf(app.getPackageManager()).installPackage(wallet);
        String pnr = pnr("HBC");
        Activity ticket = deepLink("valredor://eticket?pnr=" + pnr + "&email=" + EMAIL);

        // The server names the ticket; the wallet does not hold it yet.
        walletAnswers("TICKET_NOT_EXIST");
        Menu menu = menu(ticket);
        // While the wallet answers TICKET_NOT_EXIST, viewing is not offered; downloading is.
        assertFalse(menu.findItem(R.id.menu_samsung_view_ticket).isVisible());
        tap(ticket, R.id.menu_samsung_download_ticket);
        Intent download = started();
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", download.getComponent().getClassName());
        // The id is the reservation number plus a fixed suffix, all in lower case; for example
        // ABC123 gives abc123-103-hbc-cjn.
        assertEquals((pnr + "-103-HBC-CJN").toLowerCase(), download.getStringExtra("TICKET_ID"));

        // After the download the app asks again, and then offers to view it.
        app.sendBroadcast(new Intent(download.getStringExtra("RESULT_ACTION")));
        AppHost.idle();
        walletAnswers("TICKET_EXIST");
        assertTrue(menu(ticket).findItem(R.id.menu_samsung_view_ticket).isVisible());
        tap(ticket, R.id.menu_samsung_view_ticket);
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity", started().getComponent().getClassName());
    }

    @Test
    public void addATripToTheCalendar() throws Exception {
        Activity details = lookUp(pnr("HBC"), EMAIL, null);
        // Without a calendar on the phone.
        tap(details, R.id.menu_calendar);
        // With no calendar provider the tap still starts an intent; starting it is what shows the
        // error dialog.
        Intent calendarIntent = started();
        AppHost.start(calendarIntent);
        assertEquals(string(R.string.add_to_calendar_error_body), dialogMessage());

        // From here calendar queries reach CalendarProvider, which offers one calendar with id 7.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        tap(details, R.id.menu_calendar);
        // With a calendar present, the tap now opens the add screen itself.
        Activity add = AppHost.next();
        Spinner reminder = (Spinner) add.findViewById(R.id.reminder);
        assertEquals(5, reminder.getCount());
        // Index 2 of the five choices is the one that ends as a 60-minute reminder below.
        reminder.setSelection(2);
        click(add, "Add Trip to Calendar");

        assertEquals(string(R.string.add_to_calendar_success), ShadowToast.getTextOfLatestToast());
        // Rows are kept in insert order: the event first, then its reminder at index 1.
        ContentValues event = calendar.rows.get(0);
        assertEquals(Long.valueOf(7), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Harbor City Union Station to Central Junction", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(Integer.valueOf(60), calendar.rows.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    /** The phone's calendar provider: one calendar, and the rows written to it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Kept in insert order; each insert's returned URI uses the 1-based count as its id, so
         * the first row gets id 1.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection and order are ignored; the projection must have exactly two columns, or
            // MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "7", "Personal" });
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
