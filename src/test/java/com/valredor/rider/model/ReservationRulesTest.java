/*
 * Builds model objects from JSON fixtures and checks the rules behind them: lookup matching and
 * cancellation on Reservation, refund flags and the refund choice on Booking, and how Account
 * sorts trips into upcoming, past and cancelled lists and merges an updated trip. Journey times
 * are offsets from the current clock, so the results don't depend on when the suite runs.
 */
package com.valredor.rider.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valredor.rider.HostRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The rules screens decide on: whether a reservation matches the lookup, which refunds a quote
 * offers, and how the account's trips are listed.
 */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ReservationRulesTest {
    /**
     * One hour in milliseconds, the unit of the journey offsets. For example, -170 hours puts a
     * departure about a week back.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private static JsonPayload json(String text) {
        // Lets fixtures use single quotes instead of escaped double quotes. Every apostrophe
        // becomes a quote, so fixture values must not contain one.
        return new JsonPayload(text.replace('\'', '"'));
    }

    /** A one-ride journey leaving hours from now, taking two hours. */
    private static String journey(String train, long hours, boolean isReturn, boolean cancelled) {
        // Uses the payload's own DATE_FORMAT, so the text is in the layout the models read back.
        SimpleDateFormat format = new SimpleDateFormat(JsonPayload.DATE_FORMAT);
        // Arrival is two hours after departure. For example, hours = -20 gives a journey that left
        // 20 hours ago and arrived 18 hours ago.
        long start = System.currentTimeMillis() + hours * HOUR;
        return "{'isReturn':" + isReturn + ",'segments':[{'trainNumber':'" + train + "','originCode':'HBC',"
            + "'destinationCode':'NGT','departureDate':'" + format.format(new Date(start)) + "','arrivalDate':'"
            + format.format(new Date(start + 2 * HOUR)) + "','cancelled':" + cancelled + "}]}";
    }

    private static Reservation reservation(String extra, String journeys) {
        // Every fixture reservation has the same pnrNumber, one email and one phone. The extra
        // text is spliced in before journeys, so it must be empty or end with a comma.
        return new Reservation(json("{'pnrNumber':'ABC123','emails':['Ada@Example.com'],"
            + "'phones':['555-555-0123']," + extra + "'journeys':[" + journeys + "]}"));
    }

    private static Trip trip(String pnr, String... journeys) {
        List<Journey> list = new ArrayList<Journey>();
        for (String journey : journeys) {
            list.add(new Journey(json(journey)));
        }
        // A Trip made straight from its pnr and journeys, with no Reservation behind it.
        return new Trip(pnr, list);
    }

    @Test
    public void emailMatchesWhateverItsCaseAndBlanks() {
        Reservation r = reservation("", journey("171", 24, false, false));
        // Surrounding blanks and letter case are ignored, and null matches nothing rather than
        // throwing.
        assertTrue(r.matchesEmail(" ada@example.COM "));
        assertFalse(r.matchesEmail("eve@example.com"));
        assertFalse(r.matchesEmail(null));
    }

    @Test
    public void phoneMatchesByItsDigits() {
        Reservation r = reservation("", journey("171", 24, false, false));
        // Only digits are compared, so brackets, spaces and dashes don't matter, and an extra
        // leading 1 still matches. A reservation without phones matches no number.
        assertTrue(r.matchesPhone("(555) 555-0123"));
        assertTrue(r.matchesPhone("1 555 555 0123"));
        assertFalse(r.matchesPhone("555-555-0124"));
        assertFalse(r.matchesPhone(""));
        assertFalse(new Reservation(json("{'pnrNumber':'ABC123'}")).matchesPhone("5555550123"));
    }

    @Test
    public void cancelledByTheCustomerOrOnEveryJourney() {
        // A reservation counts as cancelled by its own flag or when every journey is cancelled.
        // One journey still running keeps it active.
        assertTrue(reservation("'cancelled':true,", journey("171", 24, false, false)).isCancelled());
        assertTrue(reservation("", journey("171", 24, false, true) + "," + journey("174", 48, true, true)).isCancelled());
        Reservation partly = reservation("", journey("171", 24, false, true) + "," + journey("174", 48, true, false));
        assertFalse(partly.isCancelled());
    }

    @Test
    public void quoteWithBothRefundsOffersAChoice() {
        // A quote with both a credit and a voucher refund lets the user choose. Neither "only"
        // flag holds, the default credit header is used and the voucher header is not, and the
        // non-refundable amount comes out zero for these figures.
        Booking quote = new Booking(json("{'originalAmount':'120.00','refundableAmount':'100.00',"
            + "'creditRefund':{'total':'90.00','fee':'10.00'},"
            + "'voucherRefund':{'creditAmount':'30.00','voucherAmount':'70.00','split':true}}"));
        assertTrue(quote.isRefundable());
        assertTrue(quote.hasCreditRefund());
        assertTrue(quote.isVoucherEligible());
        assertFalse(quote.isCreditOnly());
        assertFalse(quote.isVoucherOnly());
        assertTrue(quote.usesDefaultCreditHeader());
        assertFalse(quote.showsVoucherHeader());
        assertEquals(0, quote.getNonRefundableAmount().signum());
        assertTrue(quote.hasRefundBreakdown());

        // The choice set on the refund plan decides refundOption in toPayload(): true gives
        // VOUCHER and false gives CREDIT.
        quote.getRefundPlan().setRefundChoice(true);
        assertEquals("VOUCHER", quote.toPayload().getString("refundOption"));
        quote.getRefundPlan().setRefundChoice(false);
        assertEquals("CREDIT", quote.toPayload().getString("refundOption"));
    }

    @Test
    public void quoteWithOneRefundLeavesNoChoice() {
        // With a single refund kind there is no choice. A credit-only quote drops the default
        // credit header, and a voucher-only quote shows the voucher header.
        Booking credit = new Booking(json("{'creditRefund':{'total':'90.00'}}"));
        assertTrue(credit.isCreditOnly());
        assertFalse(credit.usesDefaultCreditHeader());

        Booking voucher = new Booking(json("{'voucherRefund':{'creditAmount':'70.00'}}"));
        assertTrue(voucher.isVoucherOnly());
        assertTrue(voucher.showsVoucherHeader());

        // A quote with only a net amount and no refund objects is not refundable, has no
        // breakdown, and toPayload() leaves refundOption out.
        Booking none = new Booking(json("{'netAmount':'-20.00'}"));
        assertFalse(none.isRefundable());
        assertFalse(none.hasRefundBreakdown());
        assertFalse(none.toPayload().has("refundOption"));
    }

    @Test
    public void tripsSplitIntoUpcomingAndPast() {
        // Six trips are given out of order, with offsets in hours from now, one trip per ordering
        // case.
        Trip later = trip("LATER1", journey("1", 72, false, false));
        Trip soon = trip("SOON01", journey("2", 5, false, false));
        Trip lastWeek = trip("WEEK01", journey("3", -170, false, false));
        Trip yesterday = trip("YEST01", journey("4", -24, false, false));
        // left yesterday but returns tomorrow: not over yet
        Trip away = trip("AWAY01", journey("5", -20, false, false), journey("6", 20, true, false));
        Trip cancelled = trip("CANC01", journey("7", 30, false, false));
        // Cancellation is set on the trip's own field, not through its journeys.
        cancelled.canceled = true;

        Account account = new Account(new JsonPayload());
        account.setTrips(new ArrayList<Trip>(Arrays.asList(later, lastWeek, soon, cancelled, yesterday, away)));

        // Upcoming trips come out in order of first departure, earliest first. The away trip left
        // 20 hours ago yet comes first, and the cancelled trip stays among them. Past trips come
        // out latest first, so yesterday's trip is listed before last week's.
        assertEquals(Arrays.asList(away, soon, cancelled, later), account.upcomingTrips);
        assertEquals(Arrays.asList(yesterday, lastWeek), account.pastTrips);
        // The cancelled trip is listed in cancelledReservations but left out of reservations,
        // which holds the other five.
        assertEquals(Arrays.asList(cancelled), account.cancelledReservations);
        assertEquals(5, account.reservations.size());
        assertFalse(account.reservations.contains(cancelled));
    }

    @Test
    public void updatedTripReplacesTheListedOne() {
        Account account = new Account(new JsonPayload());
        account.setTrips(new ArrayList<Trip>(Arrays.asList(trip("ABC123", journey("1", -30, false, false)))));
        assertEquals(1, account.pastTrips.size());

        // The update's pnr differs only in letter case, yet it replaces the listed trip instead of
        // being added, and findTrip also ignores case. Its journey now lies 30 hours ahead, so the
        // trip moves from past to upcoming.
        Trip changed = trip("abc123", journey("1", 30, false, false));
        account.updateTrip(changed);
        assertEquals(1, account.trips.size());
        assertSame(changed, account.findTrip("ABC123"));
        assertEquals(Arrays.asList(changed), account.upcomingTrips);
        assertTrue(account.pastTrips.isEmpty());

        // updateTrip with a pnr that isn't listed must not throw, and a lookup of an unknown pnr
        // gives null.
        account.updateTrip(trip("NEW001", journey("2", 50, false, false)));
        assertNull(account.findTrip("NONE00"));
    }

    @Test
    public void homeSegmentsComeFromUpcomingTripsAndKnowTheirTrip() {
        Trip upcoming = trip("UP0001", journey("1", 10, false, false), journey("2", 40, true, false));
        Trip past = trip("PAST01", journey("3", -40, false, false));
        // A trip with null journeys has no details yet. It is still counted as upcoming but adds
        // no segments, so only the upcoming trip's two segments are returned.
        Trip unknown = new Trip("NODET1", null);
        Account account = new Account(new JsonPayload());
        account.setTrips(new ArrayList<Trip>(Arrays.asList(past, upcoming, unknown)));

        List<Segment> segments = account.getSegments();
        assertEquals(2, segments.size());
        // Each segment links back, through getReservation(), to the Trip it came from.
        assertSame(upcoming, segments.get(0).getReservation());
        assertEquals("2", segments.get(1).trainNumber);
        assertTrue(unknown.needsDetails());
        assertTrue(account.upcomingTrips.contains(unknown));
    }

    @Test
    public void lookedUpReservationGivesTheTripItsJourneys() {
        Trip listed = new Trip("ABC123", null);
        assertFalse(listed.hasDetails());
        // The listed trip takes its journeys and the eTicket flag from the looked-up Reservation.
        // Its segments then point to the trip, not to the Reservation.
        listed.setReservation(reservation("'eTicket':{'ticketId':'T1'},", journey("171", 24, false, false)));
        assertTrue(listed.hasDetails());
        assertTrue(listed.eTicket);
        assertSame(listed, listed.journeys.get(0).getFirstSegment().getReservation());
    }
}
