/*
 * Drives the booking screens end to end under Robolectric, reaching each one as a rider would. The
 * static helpers open home, fill the fare search, pick trains, fill forms and read dialogs. Each
 * test chains them and then checks the screens and the shared itinerary kept by Valredor. A screen
 * that a tap starts is taken with AppHost.next(), and the click, select, return and dialog helpers
 * call AppHost.idle() so the screen's reaction has run before the next step reads it. The static
 * field asked links openForResult to returnTo, so a screen opened for a result must be returned
 * from before another is opened.
 */
package com.valredor.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valredor.rider.AppHost;
import com.valredor.rider.FareResultsActivity;
import com.valredor.rider.HostRunner;
import com.valredor.rider.PaymentActivity;
import com.valredor.rider.R;
import com.valredor.rider.ServiceHost;
import com.valredor.rider.TripDetailsActivity;
import com.valredor.rider.TripOptionsActivity;
import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.service.FarePlanService;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.UpgradeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs J3-J10: search fares, choose the trains, review, fill in the passengers and the mailing
 * address, pay, or leave the booking; each from the home screen against the stub servers, for a
 * round trip of two adults and a child from Harbor City to Stonebridge.
 */
@RunWith(HostRunner.class)
public class BookingJobsTest {
    /** The request of the screen last opened for a result. */
    private static Intent asked;

    /**
     * JUnit runs this before every test, so each test begins by calling AppHost.online().
     */
    @Before
    public void online() {
        AppHost.online();
    }

    /** The app opened from its launcher: the home screen. */
    static Activity home() {
        Activity screen = AppHost.launch();
        // A launch may forward through further screens. The loop keeps taking AppHost.next() until
        // it yields null and returns the last screen it got, which is the one left in front. If
        // nothing follows, the launched screen itself is returned.
        for (Activity next = screen; next != null; next = AppHost.next()) {
            screen = next;
        }
        return screen;
    }

    /** Home, then Buy tickets: the fare search. */
    static Activity fareSearch() {
        // A fresh home screen is opened, and the tap on the visible "Buy tickets" text goes to
        // that text or to its nearest clickable ancestor.
        click(home(), "Buy tickets");
        return AppHost.next();
    }

    /** The round trip filled in, leaving in a week and back two days later. */
    static Activity roundTrip() {
        Activity search = fareSearch();
        click(search, "Round-Trip");
        pickStation(search, R.id.from_station, "HBC");
        pickStation(search, R.id.to_station, "SBG");
        // Both dates count from today, so the return at 9 days falls two days after the outbound
        // at 7. fareSearchOpensTheResultsOfTheRoundTrip checks exactly these two gaps.
        pickDate(search, R.id.date_field, 7);
        pickDate(search, R.id.date_field_return, 9);
        // One tap on each add button inside the two passenger pickers. The search test expects 2
        // adults and 1 child after these taps.
        search.findViewById(R.id.adults_picker).findViewById(R.id.passenger_add).performClick();
        search.findViewById(R.id.children_picker).findViewById(R.id.passenger_add).performClick();
        return search;
    }

    /** J3 to J5: the round trip's itinerary, first trains both ways. */
    static Activity itinerary() {
        // Row 0 of the outbound results is opened and Select is tapped. That leads to the return
        // results, whose row 0 is opened and selected in the same way. The screen started after
        // that is the itinerary.
        Activity options = choose(search(roundTrip()), 0);
        click(options, "Select");
        click(choose(AppHost.next(), 0), "Select");
        return AppHost.next();
    }

    /** J7 for each passenger: the first is the primary contact. */
    static void fillPassengers(Activity itinerary) {
        // Each child of the passenger list is one passenger, and each row is named from "Ann Bob
        // Cy" by its index. A list longer than three rows would index past that array and throw.
        ViewGroup list = (ViewGroup) itinerary.findViewById(R.id.passenger_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Activity details = openForResult(itinerary, list.getChildAt(i).findViewById(R.id.passenger_field));
            type(details, R.id.first_name, "Ann Bob Cy".split(" ")[i]);
            type(details, R.id.last_name, "Rider");
            // Only the first passenger gets a phone number and matching email fields.
            // passengerDetailsNameEveryone reads this email back as the primary passenger's.
            if (i == 0) {
                type(details, R.id.phone, "2125550123");
                type(details, R.id.email_address, "ann@example.com");
                type(details, R.id.confirm_email_address, "ann@example.com");
            }
            click(details, "Done");
            // Done must have finished the details screen, because returnTo asserts that before it
            // hands the result back.
            returnTo(itinerary, details);
        }
    }

    /** J9 up to the form: Purchase holds the reservation. */
    static Activity payment() {
        // Every passenger is filled in on this one itinerary screen before Purchase is tapped. The
        // screen that the tap starts is returned as the payment form.
        Activity itinerary = itinerary();
        fillPassengers(itinerary);
        click(itinerary, "Purchase");
        return AppHost.next();
    }

    /** A good Visa card and a billing address in New York. */
    static void fillCard(Activity payment) {
        type(payment, R.id.name_on_card, "Ann Rider");
        // select goes through FormHelper.setValue with a value code such as "VI", not with the
        // label the spinner shows.
        select(payment, R.id.card_type_spinner, "VI");
        type(payment, R.id.card_number, "4111111111111111");
        select(payment, R.id.expire_month, "11");
        // The expiry year is the current year plus two, so whatever year Y the test runs in, it
        // selects Y + 2.
        select(payment, R.id.expire_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
        type(payment, R.id.security_code, "123");
        type(payment, R.id.street_address_1, "1 Union Plaza");
        type(payment, R.id.city, "Harbor City");
        select(payment, R.id.country_spinner, "US");
        select(payment, R.id.state_spinner, "NY");
        type(payment, R.id.zipcode, "10901");
    }

    /**
     * Taps Search on a filled fare search and returns the screen it starts; the tests expect a
     * FareResultsActivity.
     */
    static Activity search(Activity search) {
        click(search, "Search");
        return AppHost.next();
    }

    /** Taps a row of the fare results: its trip options. */
    static Activity choose(Activity results, int row) {
        // The first ListView found depth-first in the window is taken as the results. The same row
        // number is passed as the child view, the position and the id, so the row must be one of
        // the list's laid-out children.
        ListView list = first(results.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(row), row, row);
        return AppHost.next();
    }

    /** Taps the view, and opens the screen it asks a result from over the caller. */
    static Activity openForResult(Activity caller, View view) {
        // After the tap, the intent it started is taken from Robolectric's record of started
        // activities and kept in asked for returnTo.
        view.performClick();
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The caller is paused by hand, as the platform would do when a screen opens over it. Then
        // a copy of the asked intent is started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        return AppHost.start(new Intent(asked));
    }

    /** Back to the caller with the finished screen's result. */
    static void returnTo(Activity caller, Activity done) {
        // The screen must have finished on its own. Its result code and data, read from its
        // shadow, go to the caller as the answer to the stored asked intent. The caller is then
        // resumed and the main loop is run.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        AppHost.idle();
    }

    /**
     * Opens the picker for the field and runs AppHost.settle() before reading the list. The loop
     * taps each cursor row whose "_id" column equals the code, e.g. "HBC". Each tap passes no
     * view, only the position as both position and id.
     */
    static void pickStation(Activity search, int field, String code) {
        Activity picker = openForResult(search, search.findViewById(field));
        AppHost.settle();
        ListView list = first(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (code.equals(row.getString(row.getColumnIndex("_id")))) {
                list.performItemClick(null, i, i);
            }
        }
        returnTo(search, picker);
    }

    /** Picks the day so many days from today in the date dialog the field opens. */
    static Calendar pickDate(Activity screen, int field, int daysOut) {
        // Tapping the field is expected to open a DatePickerDialog, which is taken as the latest
        // dialog shown.
        click(screen, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // daysOut may be negative or large; Calendar.add rolls the month and year fields, so 400
        // days out lands in a later year. Calendar.MONTH is zero-based like the dialog's month, so
        // the fields pass straight through. OK is then tapped, and the returned day lets callers
        // compare what the screen shows.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysOut);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return day;
    }

    /** Clicks the first shown view with the text, or the clickable view around it. */
    static void click(Activity activity, String text) {
        // find searches only visible views and matches the trimmed text exactly. On failure, the
        // message lists every text the screen shows.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + AppHost.texts(activity), view);
        // A label is often not clickable itself, so the loop climbs through parents until one is.
        // For example, a text inside a clickable row taps the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    /**
     * Taps the view with this id directly, without any visibility or clickability check, then runs
     * the main loop.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    /**
     * Only sets the text and does not run the main loop. Work the screen posts in reaction waits
     * for the next helper that idles.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The FormHelper spans the whole window and sets the field by its value. Idling afterwards
     * lets selection listeners act before anything is asserted.
     */
    static void select(Activity activity, int id, String value) {
        new FormHelper((ViewGroup) activity.getWindow().getDecorView()).setValue(id, value);
        AppHost.idle();
    }

    /**
     * Pre-order, depth-first: a view is tested before its children. An invisible view is skipped
     * together with its whole subtree, and null means no match.
     */
    static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Unlike find, this ignores visibility. It returns the first view of the class in depth-first
     * order, or null.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the dialog shown last, which is closed; null if none is showing. */
    static String message() {
        // The shadow keeps the latest alert dialog even after it has closed, so isShowing tells a
        // dialog that is still open from one already dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The positive button closes the dialog before its message is read. A later call therefore
        // returns null unless a new dialog has appeared, which is how assertNull(message()) checks
        // that no dialog is open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a string resource of the application, so assertions compare against the app's own
     * texts.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Records the broadcasts of the actions from now on. */
    static List<Intent> listen(String... actions) {
        // The returned list fills as matching local broadcasts are delivered, so callers read it
        // after AppHost.idle().
        final List<Intent> heard = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        return heard;
    }

    @Test
    public void fareSearchOpensTheResultsOfTheRoundTrip() {
        Activity search = roundTrip();
        List<String> shown = AppHost.texts(search);
        // The filled form must show the station names that belong to the picked codes HBC and SBG.
        assertTrue(shown.toString(), shown.contains("Harbor City Union Station") && shown.contains("Stonebridge"));

        Activity results = search(search);

        assertTrue(results instanceof FareResultsActivity);
        // The query is read from the shared itinerary after Search. "2 1 0 true" means two adults,
        // one child, no infants and a round trip.
        FareQuery query = Valredor.getItinerary().getFareQuery();
        assertEquals("HBC SBG 2 1 0 true", query.origin + " " + query.destination + " " + query.adults + " "
            + query.children + " " + query.infants + " " + query.isRoundTrip());
        // 864e5 ms is one day (24 × 3600 × 1000). Only the hour of today is cleared, so the
        // quotient can be a fraction off the day count; rounding absorbs that, e.g. 6.98 rounds to
        // 7.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals(7, Math.round((query.outboundDeparture.getTime() - today.getTimeInMillis()) / 864e5));
        // The return minus the outbound, 9 − 7 days, rounds to 2.
        assertEquals(2, Math.round((query.returnDeparture.getTime() - query.outboundDeparture.getTime()) / 864e5));
    }

    @Test
    public void fareResultsListTheTrainsInTheOrderChosen() {
        // Today from midnight: the trains gone already are left out and the departure adjusted.
        Activity search = fareSearch();
        // Round-Trip is not tapped and no date is picked, so the search runs for today.
        pickStation(search, R.id.from_station, "HBC");
        pickStation(search, R.id.to_station, "SBG");
        Activity results = search(search);
        assertEquals(string(R.string.adjusted_departure), message());

        ListView list = first(results.getWindow().getDecorView(), ListView.class);
        assertTrue(list.getCount() > 0);
        ((FareResultsActivity) results).getSupportActionBar().setSelectedNavigationItem(2);
        // Action bar navigation item 2 reorders the results. The first row's text1 must then equal
        // one of the two departures, unless the list holds a single train.
        AppHost.idle();
        String shortest = ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString();
        assertTrue(shortest, list.getCount() == 1 || shortest.matches("(6:00 AM - 8:40 AM|1:00 PM - 3:40 PM)"));
    }

    /** One service handling a train's journey check, then a plain search, answers the search with its plan. */
    @Test
    public void aSearchAfterAJourneyCheckGetsItsPlan() throws Exception {
        // Opening the first outbound options gives the itinerary a departure journey, which is
        // then stored as the check's response.
        choose(search(roundTrip()), 0);
        ValredorIntent check = new ValredorIntent("com.valredor.rider.LookupFarePlan");
        Valredor.storeResponse(check, Valredor.getItinerary().getDepartureJourney());
        Intent plain = new Intent("com.valredor.rider.LookupFarePlan").putExtra("_id", 1L);
        List<Intent> heard = listen("com.valredor.rider.LookupFarePlanResponse");
        // Both intents go to one service instance, in order, with the listener registered
        // beforehand. Exactly one response must be heard, and it must match the plain request.
        FarePlanService service = Robolectric.buildService(FarePlanService.class).create().get();
        ServiceHost.handle(service, check);
        ServiceHost.handle(service, plain);
        AppHost.idle();
        assertEquals(1, heard.size());
        assertTrue(ValredorIntent.matchesRequest(plain, heard.get(0)));
    }

    @Test
    public void tripOptionsChooseTheTrainsBothWays() {
        // Row 1 of the results this time; its options must list train 103.
        Activity options = choose(search(roundTrip()), 1);
        assertTrue(options instanceof TripOptionsActivity);
        assertTrue(AppHost.texts(options).toString(), AppHost.texts(options).contains("103 Coast Express"));
        // Business class instead of coach on the first train.
        first(options.getWindow().getDecorView(), UpgradeView.class).performClick();
        // The first UpgradeView in the window belongs to the first segment. Tapping it sets that
        // segment's upgrade code to BUSINESS.
        assertEquals("BUSINESS", Valredor.getItinerary().getDepartureJourney().getFirstSegment().upgrade.code);

        click(options, "Select");
        Activity back = AppHost.next();
        // The return leg's results screen is started with the extra LegReturn set to true.
        assertTrue(back.getIntent().getBooleanExtra("LegReturn", false));
        Activity returnOptions = choose(back, 0);
        assertTrue(AppHost.texts(returnOptions).contains("202 Valley Flyer"));
        click(returnOptions, "Select");

        Activity itinerary = AppHost.next();
        assertTrue(AppHost.texts(itinerary).toString().contains("Adult, Business Seat"));
        Itinerary booking = Valredor.getItinerary();
        assertEquals("103", booking.getDepartureJourney().getFirstSegment().trainNumber);
        assertEquals("202", booking.getReturnJourney().getFirstSegment().trainNumber);
    }

    /** Trip options recreated, as on turning the phone: one list, the restored one, with the journey. */
    @Test
    public void tripOptionsRecreatedKeepOneList() {
        Activity options = choose(search(roundTrip()), 1);
        // A second TripOptionsActivity is built from the same intent, set up and then recreated.
        // layout_body must hold exactly one child afterwards, not one per creation.
        Activity turned = Robolectric.buildActivity(TripOptionsActivity.class, options.getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.layout_body)).getChildCount());
        assertTrue(AppHost.texts(turned).contains("103 Coast Express"));
    }

    @Test
    public void itineraryIsPricedWithDeliveryAlertsAndPromo() {
        Activity itinerary = itinerary();
        // The price is saved before any promo code is entered, so a later check can see that the
        // good code changed it.
        String price = text(itinerary, R.id.estimated_price);
        assertEquals(price, Valredor.formatCurrency(Valredor.getItinerary().getTotalPrice()));
        List<String> shown = AppHost.texts(itinerary);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("eTicket", "Mail", "Express mail")));

        click(itinerary, "Mail");
        // Choosing Mail sets the delivery code to MAIL and shows the address button.
        assertEquals("MAIL", Valredor.getItinerary().getDeliveryOption().code);
        assertEquals(View.VISIBLE, itinerary.findViewById(R.id.show_address_button).getVisibility());

        ((Spinner) itinerary.findViewById(R.id.notification_type)).setSelection(1);
        // Spinner position 1 turns on email alerts and shows the no-email blurb.
        assertTrue(Valredor.getItinerary().getNotificationPreferences().isEmailAlert());
        assertEquals(string(R.string.no_email_blurb), text(itinerary, R.id.notification_text));

        // The promo dialog's OK waits for a code; a rejected code is cleared with the server's message.
        click(itinerary, "Enter promo code");
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        // OK stays disabled while the code entry is empty.
        assertFalse(promo.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((TextView) promo.findViewById(R.id.promo_code_entry)).setText("NOPE");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Unknown promo code: NOPE", message());
        // message() closes the server's error dialog, and no promo code is kept.
        assertNull(Valredor.getItinerary().getPromoCode());

        // A good code lowers the price; a dearer passenger type raises it, which is pointed out.
        click(itinerary, "Enter promo code");
        promo = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) promo.findViewById(R.id.promo_code_entry)).setText("SAVE10");
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // A good code raises no dialog.
        assertNull(message());
        assertEquals("SAVE10", Valredor.getItinerary().getPromoCode());
        assertFalse(price.equals(text(itinerary, R.id.estimated_price)));
        // Switching to SENIOR raises no dialog; only the switch back to ADULT shows the price
        // increase warning.
        select(itinerary, R.id.discount_spinner, "SENIOR");
        assertNull(message());
        select(itinerary, R.id.discount_spinner, "ADULT");
        assertEquals(string(R.string.price_increase_warning), message());
    }

    @Test
    public void passengerDetailsNameEveryone() {
        Activity itinerary = itinerary();
        ViewGroup list = (ViewGroup) itinerary.findViewById(R.id.passenger_list);
        // Only the first passenger's details are opened. A one-letter first name is refused and
        // the screen stays open, so it is finished by hand to let returnTo's assertion pass.
        Activity details = openForResult(itinerary, list.getChildAt(0).findViewById(R.id.passenger_field));
        type(details, R.id.first_name, "A");
        click(details, "Done");
        assertEquals(string(R.string.first_name_too_short), message());
        assertFalse(details.isFinishing());
        details.finish();
        returnTo(itinerary, details);

        // All three passengers are then filled by the helper, the first one again.
        fillPassengers(itinerary);

        List<String> shown = AppHost.texts(itinerary);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Ann Rider", "Bob Rider", "Cy Rider")));
        assertEquals("ann@example.com", Valredor.getItinerary().getPrimaryPassenger().getEmail());
    }

    @Test
    public void mailingAddressIsKeptForMailedTickets() {
        Activity itinerary = itinerary();
        fillPassengers(itinerary);
        click(itinerary, "Mail");
        click(itinerary, "Enter mailing address");
        Activity address = AppHost.next();
        type(address, R.id.first_name, "Ann");
        type(address, R.id.last_name, "Rider");
        type(address, R.id.street_address_1, "12 Shore Road");
        type(address, R.id.city, "Bayview");
        select(address, R.id.country_spinner, "US");
        select(address, R.id.state_spinner, "NY");
        type(address, R.id.zipcode, "1092");
        click(address, "Save address");
        // A four-digit zip is refused; the five-digit one that follows is accepted and the address
        // screen finishes.
        assertEquals(string(R.string.validate_zip_digits), message());

        type(address, R.id.zipcode, "10920");
        click(address, "Save address");

        assertTrue(address.isFinishing());
        assertEquals("10920 Bayview NY", Valredor.getItinerary().getMailingAddress().zipcode + " "
            + Valredor.getItinerary().getMailingAddress().city + " " + Valredor.getItinerary().getMailingAddress().state.getCode());
    }

    @Test
    public void paymentBuysTheTicketsAndShowsTheTrip() {
        Activity payment = payment();
        assertTrue(payment instanceof PaymentActivity);
        // A reservation number already exists when the payment screen is reached.
        String pnr = Valredor.getItinerary().getPnrNumber();
        assertNotNull(pnr);
        fillCard(payment);
        click(payment, "Purchase");
        // Purchase before the terms are accepted is refused.
        assertEquals(string(R.string.must_accept_terms), message());

        click(payment, R.id.accept_terms_button);
        click(payment, "Purchase");

        // The confirmation dialog shows the same PNR, and its OK opens TripDetailsActivity, which
        // shows "Reservation #" followed by the PNR.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(pnr, ((TextView) confirmation.findViewById(R.id.confirmation_pnr)).getText().toString());
        ((AlertDialog) confirmation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Activity trip = AppHost.next();
        assertTrue(trip instanceof TripDetailsActivity);
        assertTrue(AppHost.texts(trip).toString(), AppHost.texts(trip).contains("Reservation #" + pnr));
    }

    /** A guest's payment leaves no listener behind to answer it again on a later failure or trips refresh. */
    @Test
    public void aGuestPaymentIsAnsweredOnce() {
        Activity payment = payment();
        fillCard(payment);
        click(payment, R.id.accept_terms_button);
        click(payment, "Purchase");
        // No session means the purchase was made as a guest.
        assertNull(Valredor.getSession());
        // The listener is registered after the purchase, so only broadcasts caused by the two
        // intents sent next can land in the list, and none may arrive.
        List<Intent> heard = listen("com.valredor.rider.PayReservationResponse");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.sendBroadcast(new Intent("com.valredor.rider.InternetDownIntent"));
        manager.sendBroadcast(new Intent("com.valredor.rider.LookupMyTripsResponse"));
        AppHost.idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void leavingPaymentReleasesTheHeldReservation() {
        Activity payment = payment();
        String pnr = Valredor.getItinerary().getPnrNumber();
        assertNotNull(pnr);

        // Back key down is dispatched to the payment screen and then the loop is run.
        payment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();

        assertTrue(payment.isFinishing());
        assertNull(Valredor.getItinerary().getPnrNumber());
        // The queue keeps a request until the server has released the reservation.
        assertNull(Valredor.nextCancelRequest());
        // The released PNR is looked up with the first passenger's email through Find a trip. The
        // stub's answer is expected as "No reservation <pnr> was found."
        click(home(), "Find a trip");
        Activity lookup = AppHost.next();
        type(lookup, R.id.reservation_number, pnr);
        type(lookup, R.id.email, "ann@example.com");
        click(lookup, "Find trip");
        // The trip details go back to the lookup, which shows the server's answer.
        AppHost.next();
        AppHost.next();
        assertEquals("No reservation " + pnr + " was found.", message());
    }
}
