/*
 * Checks the validation around booking. Each rule is triggered by one wrong input, and refused
 * confirms its message and that the screen stayed open. The input is then set right so the next
 * rule can be reached. Screens are opened with BookingJobsTest's helpers, and the @Before method
 * switches services online for every test. The table-driven tests depend on the order of their
 * rows: each row's fix leaves the form valid up to the next field checked, and the final tap must
 * then succeed.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.BookingJobsTest.choose;
import static com.valredor.rider.jobs.BookingJobsTest.click;
import static com.valredor.rider.jobs.BookingJobsTest.fareSearch;
import static com.valredor.rider.jobs.BookingJobsTest.fillCard;
import static com.valredor.rider.jobs.BookingJobsTest.find;
import static com.valredor.rider.jobs.BookingJobsTest.first;
import static com.valredor.rider.jobs.BookingJobsTest.itinerary;
import static com.valredor.rider.jobs.BookingJobsTest.message;
import static com.valredor.rider.jobs.BookingJobsTest.openForResult;
import static com.valredor.rider.jobs.BookingJobsTest.payment;
import static com.valredor.rider.jobs.BookingJobsTest.pickDate;
import static com.valredor.rider.jobs.BookingJobsTest.pickStation;
import static com.valredor.rider.jobs.BookingJobsTest.roundTrip;
import static com.valredor.rider.jobs.BookingJobsTest.search;
import static com.valredor.rider.jobs.BookingJobsTest.select;
import static com.valredor.rider.jobs.BookingJobsTest.string;
import static com.valredor.rider.jobs.BookingJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.Valredor;
import com.valredor.rider.model.FareQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the booking rests on: the fare search's and the forms' input checks, each showing its
 * message and keeping the screen, and the server's answers shown on the fare results and payment.
 */
@RunWith(HostRunner.class)
public class BookingChecksTest {

    @Before
    public void online() {
        // Every test here reaches services, so going online comes before any screen opens.
        AppHost.online();
    }

    /** Taps the button and expects the message of the string. */
    private static void refused(Activity activity, String button, int message) {
        // The message compared is the one shown after this tap, so the check must follow right
        // after it.
        click(activity, button);
        assertEquals(string(message), message());
        // A refused screen must stay open; finishing would mean the input was accepted.
        assertTrue(!activity.isFinishing());
    }

    /** Taps + or - of a passenger picker so many times. */
    private static void add(Activity search, int picker, int count) {
        View view = search.findViewById(picker);
        // Positive counts tap the picker's passenger_add view and negative counts its "-" button,
        // |count| times each. For example, 3 and then -2 leaves one child added.
        for (int i = 0; i < Math.abs(count); i++) {
            (count > 0 ? view.findViewById(R.id.passenger_add) : find(view, "-")).performClick();
        }
    }

    @Test
    public void fareSearchChecksStationsPassengersAndDates() {
        Activity search = fareSearch();
        // With no stations picked the origin is missing first. Then the destination is missing,
        // and picking the same station twice gives the same-cities message.
        refused(search, "Search", R.string.fare_search_missing_origin_message);
        pickStation(search, R.id.from_station, "HBC");
        refused(search, "Search", R.string.fare_search_missing_destination_message);
        pickStation(search, R.id.to_station, "HBC");
        refused(search, "Search", R.string.fare_search_same_cities);
        pickStation(search, R.id.to_station, "SBG");

        add(search, R.id.children_picker, 3);
        // Three children go over the limit; taking two away leaves one, which passes.
        refused(search, "Search", R.string.fare_search_too_many_children);
        add(search, R.id.children_picker, -2);
        add(search, R.id.infants_picker, 2);
        // Two infants go over their limit, and both are removed again before the next check.
        refused(search, "Search", R.string.fare_search_too_many_infants);
        add(search, R.id.infants_picker, -2);
        // Infants ride on a lap and are not counted.
        add(search, R.id.adults_picker, 7);
        // Seven more adults on top of the start go over the total, and removing them restores it.
        refused(search, "Search", R.string.fare_search_too_many_passengers);
        add(search, R.id.adults_picker, -7);

        // Day offsets are counted from today, so 400 is a little over a year ahead.
        pickDate(search, R.id.date_field, 400);
        click(search, "Search");
        // This refusal is compared as literal text rather than as a string resource.
        assertEquals("The departure date is too far in the future.", message());
        // A return too far out, or before the departure, becomes the day after the departure.
        click(search, "Round-Trip");
        pickDate(search, R.id.date_field, 300);
        pickDate(search, R.id.date_field_return, 370);
        search(search);
        FareQuery query = Valredor.getItinerary().getFareQuery();
        // Departure is 300 days out and the return 370 days out, so the return becomes the day
        // after the departure. The millisecond gap divided by 864e5, the milliseconds in a day,
        // rounds to 1.
        assertEquals(1, Math.round((query.returnDeparture.getTime() - query.outboundDeparture.getTime()) / 864e5));
    }

    @Test
    public void fareResultsShowTheServersAnswers() {
        // No train leaves after 23:00: the server says so and the results close.
        Activity search = fareSearch();
        pickStation(search, R.id.from_station, "HBC");
        pickStation(search, R.id.to_station, "SBG");
        pickDate(search, R.id.date_field, 7);
        select(search, R.id.time_of_day, "23:00");
        Activity results = search(search);
        // Formats the departure the app actually chose, so the expected text holds exactly its
        // date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Valredor.getItinerary().getFareQuery().outboundDeparture);
        assertEquals("No trains run from HBC to SBG on " + day + " after 23:00.", message());
        // The server's refusal closes the results screen itself.
        assertTrue(results.isFinishing());

        // No train back after 23:00: the round trip's way back is not offered.
        search = roundTrip();
        select(search, R.id.time_of_day_return, "23:00");
        // Choosing the first outbound fare and tapping Select opens the return results.
        click(choose(search(search), 0), "Select");
        results = AppHost.next();
        assertEquals(string(R.string.one_portion_unavailable), message());
        // The return results show one_portion_unavailable and an empty list.
        assertEquals(0, first(results.getWindow().getDecorView(), ListView.class).getCount());
    }

    @Test
    public void passengerDetailsCheckNamesNumbersAndContact() {
        Activity itinerary = itinerary();
        ViewGroup list = (ViewGroup) itinerary.findViewById(R.id.passenger_list);
        // The passenger screen is opened for a result from the first passenger row's field.
        Activity details = openForResult(itinerary, list.getChildAt(0).findViewById(R.id.passenger_field));
        // Each row holds a field, a wrong value, the expected message and a value that fixes it.
        // An empty fix leaves an optional field blank. Rows run in order: the first phone row's
        // fix, a nine-digit number, is the next row's wrong value.
        Object[][] steps = {
            { R.id.first_name, "A", R.string.first_name_too_short, "Ann" },
            { R.id.last_name, "R", R.string.last_name_too_short, "Rider" },
            { R.id.member_number, "12345", R.string.rewards_number_invalid, "" },
            { R.id.phone, "", R.string.primary_phone_required, "212555012" },
            { R.id.phone, "212555012", R.string.primary_phone_invalid, "2125550123" },
            { R.id.phone_ext, "12345", R.string.phone_extension_invalid, "" },
            { R.id.mobile_phone, "555", R.string.mobile_phone_invalid, "" },
            { R.id.email_address, "", R.string.email_required, "" },
            { R.id.email_address, "ann@", R.string.email_invalid, "ann@example.com" },
            { R.id.confirm_email_address, "ann@example.org", R.string.email_doesnt_match, "ann@example.com" },
            { R.id.additional_email_address, "bob@", R.string.addl_email_invalid, "" },
        };
        for (Object[] step : steps) {
            type(details, (Integer) step[0], (String) step[1]);
            // Each wrong value must be refused with its own message before the fix is typed.
            refused(details, "Done", (Integer) step[2]);
            type(details, (Integer) step[0], (String) step[3]);
        }
        click(details, "Done");
        // With every row fixed, Done is accepted and the screen finishes.
        assertTrue(details.isFinishing());
    }

    /** The passenger screen of a trip across the border, with the contact filled in. */
    private Activity crossBorderPassenger() {
        Activity search = fareSearch();
        // LKS to FRH crosses the border, which the itinerary announces with crosses_border when it
        // opens, and so the passenger needs travel documents.
        pickStation(search, R.id.from_station, "LKS");
        pickStation(search, R.id.to_station, "FRH");
        pickDate(search, R.id.date_field, 7);
        click(choose(search(search), 0), "Select");
        Activity itinerary = AppHost.next();
        assertEquals(string(R.string.crosses_border), message());
        Activity details = openForResult(itinerary, itinerary.findViewById(R.id.passenger_field));
        type(details, R.id.first_name, "Ann");
        type(details, R.id.last_name, "Rider");
        type(details, R.id.phone, "2125550123");
        type(details, R.id.email_address, "ann@example.com");
        type(details, R.id.confirm_email_address, "ann@example.com");
        return details;
    }

    @Test
    public void passengerDocumentsForATripAcrossTheBorder() {
        Activity details = crossBorderPassenger();
        // Each refusal names the next missing item in the order the screen checks them: birth
        // date, gender, citizenship, document type, country of issue, number and then expiry.
        refused(details, "Done", R.string.validate_dob_required);
        // Going 12000 days back puts the birth date about 33 years ago.
        pickDate(details, R.id.dob, -12000);
        refused(details, "Done", R.string.validate_gender_required);
        select(details, R.id.gender_spinner, "F");
        refused(details, "Done", R.string.validate_citizenship_required);
        select(details, R.id.citizenship_spinner, "US");
        refused(details, "Done", R.string.validate_id_document_required);
        select(details, R.id.document_type_spinner, "P");
        refused(details, "Done", R.string.validate_missing_country_of_issue);
        select(details, R.id.country_spinner, "US");
        refused(details, "Done", R.string.validate_id_document_number_required);
        type(details, R.id.id_number, "X1234567");
        refused(details, "Done", R.string.validate_expiration_required);
        // The expiry is set 400 days ahead, so the document is still valid for the trip.
        pickDate(details, R.id.id_expiration_date, 400);
        click(details, "Done");
        assertTrue(details.isFinishing());
    }

    /** A U.S. Passport Card asks for no country of issue (its field is hidden): number and expiry do. */
    @Test
    public void aPassportCardNeedsNoCountryOfIssue() {
        Activity details = crossBorderPassenger();
        pickDate(details, R.id.dob, -12000);
        select(details, R.id.gender_spinner, "F");
        select(details, R.id.citizenship_spinner, "US");
        select(details, R.id.document_type_spinner, "PC");
        // Choosing PC hides the country spinner, and Done later succeeds without it.
        assertEquals(View.GONE, details.findViewById(R.id.country_spinner).getVisibility());
        type(details, R.id.id_number, "C1234567");
        pickDate(details, R.id.id_expiration_date, 400);
        click(details, "Done");
        assertTrue(details.isFinishing());
    }

    @Test
    public void paymentChecksCardAddressAndTerms() {
        Activity payment = payment();
        // fillCard fills the whole form; each row below then breaks one field at a time.
        fillCard(payment);
        // The year is read from the clock, so the expiry set as year + 2 stays in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A null value selects a spinner's hint. The address rows try a four-digit US zip code
        // first. Canada with a US zip code is refused as not a postal code. A Canadian postal code
        // is then refused on its state. US is set back last, and then only the terms are left
        // unaccepted.
        Object[][] steps = {
            { R.id.name_on_card, "", R.string.validate_name_on_card_required, "Ann Rider" },
            { R.id.card_type_spinner, null, R.string.valiate_card_type_required, "VI" },
            { R.id.card_number, "", R.string.validate_card_number_required, "4111111111111111" },
            { R.id.expire_month, null, R.string.validate_expire_month_required, "11" },
            { R.id.expire_year, null, R.string.validate_expire_year_required, String.valueOf(year + 2) },
            { R.id.security_code, "", R.string.validate_security_code_required, "123" },
            { R.id.zipcode, "1090", R.string.validate_zip_digits, "10901" },
            { R.id.country_spinner, "CA", R.string.validate_postal_six_alphanumeric, "CA" },
            { R.id.zipcode, "H2X 1Y4", R.string.validate_invalid_state, "10901" },
            { R.id.country_spinner, "US", R.string.must_accept_terms, "US" },
        };
        for (Object[] step : steps) {
            change(payment, step[0], step[1]);
            refused(payment, "Purchase", (Integer) step[2]);
            change(payment, step[0], step[3]);
        }
        // Skipped when Calendar.MONTH is 0, since only later in the year can month "0" of this
        // year already be past.
        if (Calendar.getInstance().get(Calendar.MONTH) > 0) {
            change(payment, R.id.expire_month, "0");
            change(payment, R.id.expire_year, String.valueOf(year));
            refused(payment, "Purchase", R.string.validate_card_expired);
            change(payment, R.id.expire_year, String.valueOf(year + 2));
        }
        type(payment, R.id.card_number, "4111111111111112");
        click(payment, "Purchase");
        // A wrong check digit is refused with text that names the card type.
        assertEquals("Please enter a valid Visa card number", message());

        // The server declines this card; the form stays for another.
        click(payment, R.id.accept_terms_button);
        type(payment, R.id.card_number, "4000000000000002");
        click(payment, "Purchase");
        assertEquals("The card was declined. Please use another card.", message());
        // A declined card leaves the payment form open for another try.
        assertTrue(!payment.isFinishing());
    }

    /** Types a text, or selects a spinner's value (null for its hint). */
    private static void change(Activity activity, Object id, Object value) {
        // Ids arrive as Object because the rows are mixed Object arrays.
        View view = activity.findViewById((Integer) id);
        // For a spinner a null value picks position 0, the hint. Other spinner values are selected
        // by value, and any other view gets the text typed.
        if (view instanceof Spinner && value == null) {
            ((Spinner) view).setSelection(0);
        } else if (view instanceof Spinner) {
            select(activity, (Integer) id, (String) value);
        } else {
            type(activity, (Integer) id, (String) value);
        }
    }
}
