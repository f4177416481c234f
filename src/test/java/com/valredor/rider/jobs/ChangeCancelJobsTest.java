/*
 * Runs the upgrade, change and cancel flows on trips that are already paid. open() launches home,
 * logs in and opens a My Trips row by its route text. Each test then walks the screens with local
 * helpers that tap, answer the latest alert dialog and read visible texts. It borrows home, first
 * and pickDate from BookingJobsTest and dialogMessage from AccountJobsTest, but keeps its own
 * click, which matches only touchable views with the exact, untrimmed text. There is no @Before
 * here, so open() calls AppHost.online() itself.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.AccountJobsTest.dialogMessage;
import static com.valredor.rider.jobs.BookingJobsTest.first;
import static com.valredor.rider.jobs.BookingJobsTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.ui.UpgradeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J18 upgrade, J19 change and J22 cancel, each on a paid trip of the stub server's second account
 * (stubs/data/users.json, change.tester@example.com), reached through My Trips. Each job changes
 * its own trip; the last screen looks the trip up again at the server.
 */
@RunWith(HostRunner.class)
public class ChangeCancelJobsTest {
    /** coach on train 103, two days ahead; paid with the Visa ending 1881, expiring 11/29 */
    private static final String UPGRADE_TRIP = "Harbor City Union Station to Central Junction";
    /** business on train 105, three days ahead */
    private static final String CHANGE_TRIP = "Harbor City Union Station to Northgate";
    /** coach on train 107, four days ahead */
    private static final String CANCEL_TRIP = "Bayview to Riverton";

    /** J18: Upgrade on trip details, business class in trip options, the quote, the card paid with. */
    @Test
    public void upgradeASegmentFromTripDetails() {
        Activity details = open(UPGRADE_TRIP);
        click(details, "Upgrade");
        Activity options = AppHost.next();
        // Upgrade leads to trip options that offer one business seat for +$16.
        assertTrue(AppHost.texts(options).containsAll(Arrays.asList("1 Business Seat", "(+$16)")));
        first(options.getWindow().getDecorView(), UpgradeView.class).performClick();
        click(options, "Select");
        // Select asks for confirmation, and the positive button goes on to the itinerary's quote.
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity itinerary = AppHost.next();
        assertTrue(AppHost.texts(itinerary).containsAll(Arrays.asList("Adult, Business Seat", "$33.00")));
        assertEquals("$33.00", newPurchase(itinerary));

        click(itinerary, "Select");
        Activity payment = AppHost.next();
        // The payment screen shows $15.50 and the card paid with, ending 1881.
        assertTrue(AppHost.texts(payment).containsAll(Arrays.asList("$15.50", "Visa ending in 1881")));
        ((CompoundButton) payment.findViewById(R.id.accept_terms_button)).setChecked(true);
        ((EditText) payment.findViewById(R.id.card_number)).setText("4111111111111111");
        ((EditText) payment.findViewById(R.id.security_code)).setText("456");
        pick((Spinner) payment.findViewById(R.id.expire_month), "11");
        pick((Spinner) payment.findViewById(R.id.expire_year), "2029");
        click(payment, "Change tickets");
        // A card number ending 1111 is refused as not the original. 4012888888881881 ends in 1881,
        // like the card paid with, and goes through.
        assertEquals(payment.getString(R.string.validate_card_must_be_same_as_original), dialogMessage());
        ((EditText) payment.findViewById(R.id.card_number)).setText("4012888888881881");
        click(payment, "Change tickets");
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Your reservation has been changed."));

        answer(DialogInterface.BUTTON_POSITIVE);
        String upgraded = AppHost.texts(AppHost.next()).toString();
        // The reopened trip must show the business seat and no longer offer Upgrade.
        assertTrue(upgraded, upgraded.contains("1 Business Seat, 9:00 AM"));
        assertFalse(upgraded.contains("Upgrade"));
    }

    /** J19: a new date (past and far dates refused), a new train, the quote, a refund as an eVoucher. */
    @Test
    public void changeATripAndTakeTheRefundAsAnEVoucher() {
        Activity search = open(CHANGE_TRIP);
        search.findViewById(R.id.change_button).performClick();
        search = AppHost.next();
        // -3 days is refused as past and 400 days as too far. The day picked at 6 is kept to
        // compare with the changed trip's date.
        pickDate(search, R.id.date_field, -3);
        click(search, "Search");
        assertEquals("The departure date is in the past.", dialogMessage());
        pickDate(search, R.id.date_field, 400);
        click(search, "Search");
        assertEquals("The departure date is too far in the future.", dialogMessage());
        Calendar day = pickDate(search, R.id.date_field, 6);
        click(search, "Search");

        Activity results = AppHost.next();
        // Results position 1 is tapped with no view.
        first(results.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        Activity options = AppHost.next();
        click(options, "Select");
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity itinerary = AppHost.next();
        assertEquals("$27.40", newPurchase(itinerary));
        // Menu item 0 asks whether to cancel the change; the negative answer keeps the itinerary
        // open.
        menu(itinerary, 0);
        assertEquals(itinerary.getString(R.string.cancel_modify_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);

        click(itinerary, "Select");
        Activity payment = AppHost.next();
        assertEquals("$27.40", newPurchase(payment));
        // Three tries: the first is refused for the terms, the second for the missing refund
        // option, and the third, with option two, confirms a $23.20 eVoucher.
        click(payment, "Change tickets");
        assertEquals(payment.getString(R.string.must_accept_terms), dialogMessage());
        ((CompoundButton) payment.findViewById(R.id.accept_terms_button)).setChecked(true);
        click(payment, "Change tickets");
        assertEquals(payment.getString(R.string.select_refund_option), dialogMessage());
        payment.findViewById(R.id.refund_option_select_two).performClick();
        click(payment, "Change tickets");
        List<String> confirmation = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(confirmation.contains("Refunded as eVoucher"));
        assertTrue(confirmation.contains("$23.20"));

        answer(DialogInterface.BUTTON_POSITIVE);
        String changed = AppHost.texts(AppHost.next()).toString();
        // The date is formatted as "EEE, MMM d, yyyy" and must be followed by the origin.
        assertTrue(changed, changed.contains(DateFormat.format("EEE, MMM d, yyyy", day) + ", Harbor City"));
        assertTrue(changed.contains("103 Coast Express") && changed.contains("1 Coach Seat, 9:00 AM"));
    }

    /** J22: the quote, a card refund less the fee, the card paid with, the confirmation; the trip is cancelled. */
    @Test
    public void cancelATripForACardRefund() {
        Activity details = open(CANCEL_TRIP);
        // Cancel is reached from the options menu by the item's id.
        menu(details, R.id.menu_cancel);
        Activity cancel = AppHost.next();
        cancel.findViewById(R.id.refund_option_select).performClick();
        card(cancel, "1881", "11", "2029");
        click(cancel, "Cancel trip");
        assertEquals(cancel.getString(R.string.cancel_trip_confirmation), dialogMessage());
        // On this confirmation the negative button goes ahead, and the refund confirmation
        // follows. In cancelNeedsARefundOptionAndTheCardPaidWith the positive button leaves the
        // cancel screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        List<String> confirmation = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(confirmation.contains("Refunded to card"));
        assertTrue(confirmation.contains("$7.50"));

        answer(DialogInterface.BUTTON_POSITIVE);
        Activity trips = AppHost.next();
        // The trip's row now says "(canceled)". Its reopened details refuse changes, and the
        // cancel item is hidden.
        assertTrue(texts(row(trips, CANCEL_TRIP)).toString().contains("(canceled)"));
        row(trips, CANCEL_TRIP).performClick();
        details = AppHost.next();
        assertTrue(AppHost.texts(details).contains("This trip can't be changed here"));
        assertFalse(menu(details).findItem(R.id.menu_cancel).isVisible());
    }

    /** Cancelling asks for a refund option, then the last four digits and expiry of the card paid with. */
    @Test
    public void cancelNeedsARefundOptionAndTheCardPaidWith() {
        Activity details = open(UPGRADE_TRIP);
        menu(details, R.id.menu_cancel);
        Activity cancel = AppHost.next();
        String mismatch = cancel.getString(R.string.validate_credit_card_mismatch);
        click(cancel, "Cancel trip");
        assertEquals(cancel.getString(R.string.select_refund_option), dialogMessage());
        cancel.findViewById(R.id.refund_option_select_two).performClick();
        assertTrue(AppHost.texts(cancel).contains("The eVoucher(s) will be sent to change.tester@example.com"));
        // Both a wrong last four and the right digits with month 12 get the same mismatch message;
        // only 1881 with 11/2029 reaches the confirmation.
        card(cancel, "1111", "11", "2029");
        click(cancel, "Cancel trip");
        assertEquals(mismatch, dialogMessage());
        card(cancel, "1881", "12", "2029");
        click(cancel, "Cancel trip");
        assertEquals(mismatch, dialogMessage());
        card(cancel, "1881", "11", "2029");
        click(cancel, "Cancel trip");
        assertEquals(cancel.getString(R.string.cancel_trip_confirmation), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.texts(cancel).contains("Cancel trip"));
    }

    /** The return date of a change opens its picker before a return date was ever picked. */
    @Test
    public void changeSearchPicksAReturnDateFirst() {
        Activity search = open(CHANGE_TRIP);
        search.findViewById(R.id.change_button).performClick();
        search = AppHost.next();
        // Only the return date field is picked, 5 days out, and its text must use "MMM d, yyyy".
        Calendar day = pickDate(search, R.id.date_field_return, 5);
        assertEquals(DateFormat.format("MMM d, yyyy", day).toString(),
            ((TextView) search.findViewById(R.id.date_field_return)).getText().toString());
    }

    /** A change quote that fails without the server's word shows the app's own message. */
    @Test
    public void changeQuoteFailureWithoutAnError() {
        Activity search = open(CHANGE_TRIP);
        search.findViewById(R.id.change_button).performClick();
        search = AppHost.next();
        pickDate(search, R.id.date_field, 6);
        click(search, "Search");
        first(AppHost.next().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        click(AppHost.next(), "Select");
        // The first address moves to localhost:1 before the confirmation is answered. The quote
        // that follows then fails with no error from the server, so the app's own message shows,
        // and its OK closes the itinerary.
        AppHost.pointAt("localhost:1", "localhost:" + AppHost.CONTENT_PORT);
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity itinerary = AppHost.next();
        assertEquals(itinerary.getString(R.string.low_fare_error_message), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(itinerary.isFinishing());
    }

    /** Logs in to the second account and opens the trip of My Trips with this route. */
    private static Activity open(String route) {
        AppHost.online();
        Activity home = BookingJobsTest.home();
        home.findViewById(R.id.home_login_button).performClick();
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.email)).setText("change.tester@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("rider456");
        click(login, "Log in");
        // My Trips is tapped on the home screen kept from before the login. The next screen is the
        // trips list, where the route's row is opened.
        home.findViewById(R.id.home_my_trips_button).performClick();
        row(AppHost.next(), route).performClick();
        return AppHost.next();
    }

    /** The amount the price summary shows as "New Purchase": the new trip's price. */
    private static String newPurchase(Activity screen) {
        List<String> texts = AppHost.texts(screen);
        // Texts come in pre-order, so the value shown right after the "New Purchase" label is
        // taken.
        return texts.get(texts.indexOf("New Purchase") + 1);
    }

    private static View row(Activity trips, String route) {
        // A row matches when its first visible text equals the route exactly; with no match, an
        // AssertionError fails the test.
        ViewGroup list = (ViewGroup) trips.findViewById(R.id.upcoming_trips);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).get(0).equals(route)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No trip " + route);
    }

    /** Clicks the visible button with this text. */
    private static void click(Activity activity, String text) {
        // getTouchables gives the window's touchable views. The first TextView whose text equals
        // the given one exactly is tapped, and the loop is run.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static RoboMenu menu(Activity activity) {
        // A fresh menu is created and then prepared by the activity, so item visibility reflects
        // the screen's current state.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Taps the options menu item with this id, or the first one for 0. */
    static void menu(Activity activity, int id) {
        RoboMenu menu = menu(activity);
        // An id of 0 takes position 0. The item must be visible before it is clicked.
        RoboMenuItem item = (RoboMenuItem) (id == 0 ? menu.getItem(0) : menu.findItem(id));
        assertTrue(item.isVisible());
        item.click();
        AppHost.idle();
    }

    private static void answer(int button) {
        // Taps the given button of whichever alert dialog ShadowAlertDialog recorded last, then
        // runs the loop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.idle();
    }

    /** Enters the card's last four digits and its expiry. */
    private static void card(Activity activity, String lastFour, String month, String year) {
        ((EditText) activity.findViewById(R.id.last_four_digits)).setText(lastFour);
        pick((Spinner) activity.findViewById(R.id.expire_month), month);
        pick((Spinner) activity.findViewById(R.id.expire_year), year);
    }

    private static void pick(Spinner spinner, String text) {
        // Compares String.valueOf of each adapter item, so the item's text must equal the value
        // exactly, e.g. "2029". Selecting does not run the loop.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("No " + text);
    }


    private static List<String> texts(View view) {
        // Collects trimmed texts of visible views in pre-order, skipping invisible subtrees, in
        // the same order that find searches.
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
