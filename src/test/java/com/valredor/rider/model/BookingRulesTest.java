/*
 * Checks the booking model without a network, by building its inputs from JSON literals: a fare
 * plan with two usable journeys, and a price answer whose total each test chooses. Discount types
 * come from startup attributes set before each test, since passengers and discount changes look
 * them up. roundTrip() chains the pieces as the app does, taking the departure and then the return
 * journey from the plan, so the estimate, the price application and the payloads all start from
 * one itinerary. Prices are compared as BigDecimal values with two decimals, so scale matters as
 * well as amount.
 */
package com.valredor.rider.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valredor.rider.HostRunner;
import com.valredor.rider.Valredor;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The rules of the itinerary being bought: passengers from a search, journeys from a fare plan,
 * applying a price answer, and the request payloads.
 */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class BookingRulesTest {
    /**
     * One segment with a single coach accommodation; the train and station codes are filled in by
     * String.format.
     */
    private static final String SEGMENT = "{'trainNumber':'%s','originCode':'%s','destinationCode':'%s',"
        + "'departureDate':'2030-05-01T06:05:00','arrivalDate':'2030-05-01T09:30:00',"
        + "'accommodations':[{'code':'COACH','name':'Coach Seat','hasInfo':true}]}";

    @Before
    public void setUp() {
        // The AAA discount is in the adult group and has extra fields, unlike the plain ADULT
        // discount.
        Valredor.setStartupAttributes(new StartupAttributes(json("{'discounts':["
            + "{'code':'ADULT','label':'Adult','typeGroup':'adultTypes','adult':true},"
            + "{'code':'CHILD','label':'Child','typeGroup':'childTypes','adult':false},"
            + "{'code':'INFANT','label':'Infant','typeGroup':'infantTypes','adult':false},"
            + "{'code':'AAA','label':'AAA','typeGroup':'adultTypes','adult':true,'fields':[{'label':'Member'}]}]}")));
    }

    private static JsonPayload json(String text) {
        // Single quotes keep the literals readable; any real apostrophe in a value would also be
        // turned into a double quote.
        return new JsonPayload(text.replace('\'', '"'));
    }

    private static String journey(String train, String from, String to, String options) {
        return "{'segments':[" + String.format(SEGMENT, train, from, to) + "],'options':[" + options + "]}";
    }

    private static FarePlan plan() {
        // Three journeys: an outbound one whose cheapest option is sold out, a return one, and an
        // empty one the plan leaves out, as the count of 2 shows.
        FarePlan plan = new FarePlan(json("{'journeys':["
            + journey("171", "HBC", "NGT", "{'code':'Y','amount':'90.00','soldOut':true},{'code':'B','amount':'120.00'},{'code':'F','amount':'200.00'}")
            + "," + journey("174", "NGT", "HBC", "{'code':'Y','amount':'80.00'}")
            + ",{'segments':[]}]}"));
        // Initialised in this order, then given the searched origin and destination, before any
        // journey is built from it.
        plan.init(null);
        plan.initFares(null);
        plan.setQuery("HBC", "NGT");
        return plan;
    }

    private static Itinerary roundTrip() {
        Itinerary booking = new Itinerary(new FareQuery(2, 1, 1, "HBC", "NGT", new Date(), new Date()));
        FarePlan plan = plan();
        // Index 0 gives the departure and index 1 the return; both go through setJourney on the
        // same itinerary.
        booking.setJourney(booking.buildJourney(plan, 0));
        booking.setJourney(booking.buildJourney(plan, 1));
        return booking;
    }

    private static LowFareResponse fares(String total) {
        // The total appears both as the answer's total fare and as the return journey's fare item
        // amount.
        return new LowFareResponse(json("{'totalFare':'" + total + "','terms':{'text':'<p>T</p>'},'faqCodes':['F1'],"
            + "'deliveryOptions':[{'code':'ETK','amount':'0.00'},{'code':'TBM','amount':'15.00','requiresAddress':true}],"
            + "'journeys':[{'fareItems':[{'description':'Adult','quantity':2,'amount':'100.00'}]},"
            + "{'fareItems':[{'description':'Adult','quantity':2,'amount':'" + total + "'}],'surcharges':[{'amount':'5.00'}]}]}"));
    }

    @Test
    public void searchMakesOnePassengerPerSeatWithInfantsOnLaps() {
        Itinerary booking = new Itinerary(new FareQuery(2, 1, 1, "HBC", "NGT", new Date(), null));

        // Two adults and one child take seats; the infant rides on the primary passenger's lap, so
        // it adds no seat.
        assertEquals(3, booking.getPassengers().size());
        assertEquals(1, booking.getInfantCount());
        assertFalse(booking.isRoundTrip());
        Passenger primary = booking.getPrimaryPassenger();
        assertSame(booking.getPassengers().get(0), primary);
        assertTrue(primary.isPrimaryContact());
        assertTrue(primary.getBaseDiscount().isAdult());
        assertTrue(primary.getConnectingPassenger().isInfant());
        assertFalse(booking.getPassengers().get(1).isPrimaryContact());
        assertTrue(booking.getPassengers().get(2).getDiscount().isChild());
        assertFalse(booking.getPassengers().get(1).hasConnectingPassenger());

        // With no adults the child becomes primary, and both infants are counted.
        Itinerary noAdults = new Itinerary(new FareQuery(0, 1, 2, "HBC", "NGT", new Date(), null));
        assertEquals(3, noAdults.getPassengers().size());
        assertEquals(2, noAdults.getInfantCount());
        assertTrue(noAdults.getPrimaryPassenger().getBaseDiscount().isChild());
    }

    @Test
    public void journeysComeFromThePlanInTheirDirection() {
        FarePlan plan = plan();
        assertEquals(2, plan.getJourneys().size());
        // The sold-out 90.00 option is passed over, so the journey's price is 120.00.
        assertEquals(new BigDecimal("120.00"), plan.getJourneys().get(0).price);
        assertEquals("COACH", plan.getAccommodationParams().get("COACH"));

        Itinerary booking = roundTrip();
        assertTrue(booking.isRoundTrip());
        assertEquals("171", booking.getDepartureJourney().getFirstSegment().trainNumber);
        assertTrue(booking.getReturnJourney().isReturn);
        assertEquals("174", booking.getReturnJourney().getFirstSegment().trainNumber);
        // The estimate adds the two journeys: 120.00 plus 80.00 gives 200.00.
        assertEquals(new BigDecimal("200.00"), booking.getEstimatedPrice());
        assertFalse(booking.hasConfirmedPrice());
        assertTrue(booking.isTotalHidden());
        assertTrue(booking.buildAlternateJourney(plan, 0).alternate);
        assertTrue(plan.getJourneys().get(0).matches(booking.getDepartureJourney()));
        assertFalse(plan.getJourneys().get(1).matches(booking.getDepartureJourney()));
    }

    @Test
    public void lowFareIsAppliedAndSaysWhenThePriceWentUp() {
        Itinerary booking = roundTrip();

        // the estimate is 200.00: 220.00 is an increase
        assertTrue(booking.applyLowFare(fares("220.00"), false, true));
        assertTrue(booking.hasConfirmedPrice());
        assertEquals(new BigDecimal("220.00"), booking.getTotalPrice());
        // Fare items go to the departure journey and surcharges to the return, following the order
        // of the answer's journeys.
        assertEquals(1, booking.getDepartureJourney().fareItems.size());
        assertEquals(1, booking.getReturnJourney().surcharges.size());
        assertEquals("<p>T</p>", booking.getTerms().text);
        assertEquals("F1", booking.getFaqCodes()[0]);
        assertEquals(2, booking.getDeliveryOptions().size());
        // No delivery option is picked until the caller picks one.
        assertNull(booking.getDeliveryOption());

        booking.setDeliveryOption(booking.getDeliveryOptions().get(1));
        // The TBM fee adds to the fare: 220.00 plus 15.00 gives 235.00.
        assertEquals(new BigDecimal("235.00"), booking.getTotalPrice());
        assertEquals(new BigDecimal("235.00"), booking.getFinalTotal());

        // A lower total returns false; here the chosen option stays, and 210.00 plus 15.00 gives
        // 225.00.
        assertFalse(booking.applyLowFare(fares("210.00"), true, false));
        assertEquals("TBM", booking.getDeliveryOption().code);
        assertEquals(new BigDecimal("225.00"), booking.getTotalPrice());
        assertTrue(booking.applyLowFare(fares("230.00"), false, false));
        // Applying with the first flag false clears the chosen delivery option, so the total goes
        // back to the fare alone.
        assertNull(booking.getDeliveryOption());

        Passenger primary = booking.getPrimaryPassenger();
        // Switching to AAA returns false, marks the passenger a member and drops the confirmed
        // price.
        assertFalse(primary.changeDiscount("AAA"));
        assertTrue(primary.isAaaMember());
        assertFalse(booking.hasConfirmedPrice());
        assertTrue(primary.changeDiscount("ADULT"));
        // The same total as before returns false and confirms the price again.
        assertFalse(booking.applyLowFare(fares("230.00"), false, false));
        assertTrue(booking.hasConfirmedPrice());

        // Setting a new journey drops the confirmed price, as a discount change does.
        booking.setJourney(booking.buildJourney(plan(), 0));
        assertFalse(booking.hasConfirmedPrice());
    }

    @Test
    public void payloadsCarryTheTripPassengersAndChoices() {
        Itinerary booking = roundTrip();
        booking.setPromoCode("SAVE10");
        booking.getPrimaryPassenger().setFirstName("Ada");
        // The answer is applied before the delivery option is chosen from its list.
        booking.applyLowFare(fares("120.00"), false, false);
        booking.setDeliveryOption(booking.getDeliveryOptions().get(0));

        JsonPayload outbound = booking.getOutboundPayload();
        assertEquals("HBC", outbound.getString("origin"));
        // Counts are written as strings.
        assertEquals("2", outbound.getString("adults"));
        JsonPayload back = booking.getReturnPayload();
        assertEquals("NGT", back.getString("origin"));
        assertEquals("HBC", back.getString("destination"));
        assertTrue(back.getBoolean("isReturn", false));

        // Without the full flag, names are left out: firstName below is null.
        JsonPayload price = booking.toJsonPayload(false);
        assertEquals("SAVE10", price.getString("promoCode"));
        assertEquals("ETK", price.getJsonObject("ticketDeliveryOption").getString("code"));
        assertEquals(2, price.getJsonArray("journeys").size());
        JsonPayload segment = price.getJsonArray("journeys").get(1).getJsonArray("segments").get(0);
        assertEquals("174", segment.getString("trainNumber"));
        assertEquals("COACH", segment.getString("accommodation"));
        JsonPayload first = price.getJsonArray("passengers").get(0);
        assertEquals("ADULT", first.getString("discount"));
        // The lap infant travels inside its adult's entry as connectingPassenger.
        assertEquals("INFANT", first.getJsonObject("connectingPassenger").getString("discount"));
        assertNull(first.getString("firstName"));

        JsonPayload full = booking.toJsonPayload(true);
        assertEquals("Ada", full.getJsonArray("passengers").get(0).getString("firstName"));
        assertNotNull(full.getJsonObject("notificationPreferences"));

        booking.setReservation("ABC123", "k-1");
        // Once a reservation is set, even the short payload carries its number.
        assertEquals("ABC123", booking.toJsonPayload(false).getString("pnrNumber"));
        // Train numbers are listed in journey order, departure then return.
        assertEquals("[171, 174]", booking.getTrainNumbers().toString());
    }
}
