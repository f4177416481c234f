package com.valredor.rider.model;

import com.valredor.rider.Valredor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The itinerary being bought (made from a FareQuery) or the reservation being changed (made from
 * a Reservation): its journeys, passengers, delivery option, promo code and, once priced by a
 * LowFare or change quote answer (LowFareResponse, whose keys it reads), its totals.
 *
 * Requests it builds:
 * - FarePlan: getOutboundPayload/getReturnPayload, FareQuery.toJson plus "pnrNumber" of a change.
 * - LowFare, ChangeReservationQuoteV3, ChangeReservationV3: toJsonPayload(false); CreateReservation:
 *   toJsonPayload(true). Keys: "pnrNumber" (a change or an existing hold), "fareCode", "promoCode",
 *   "journeys" [{"isReturn", "segments": [{"trainNumber", "originCode", "destinationCode",
 *   "departureDate", "accommodation"}]}], "passengers" [{"discount" (code), "discountFields"
 *   {label: value}, "rewardsNumber", "connectingPassenger" {...}, and when full "title",
 *   "firstName", "lastName", "email", "additionalEmail", "primaryContact", "alertsEnabled",
 *   "gender", "dateOfBirth", "phone" and "mobilePhone" {"number", "extension", "type"},
 *   "document" {TravelDocument}}], "ticketDeliveryOption" {"code", "amount"}, and when full
 *   "notificationPreferences" {"emailAlert", "textAlert", "period"} and "mailingAddress" {Address}.
 */
public class Itinerary implements Order, Serializable {
    private FareQuery fareQuery;
    private Reservation reservation;
    private Journey departureJourney;
    private Journey returnJourney;
    /** journey of the reservation a change replaces, until its replacement is chosen */
    private Journey journeyToChange;
    private boolean departureUpdated;
    private boolean returnUpdated;
    private List<Passenger> passengers = new ArrayList<Passenger>();
    private NotificationPreferences notificationPreferences;
    private String fareCode;
    private String promoCode;
    private String pnrNumber;
    private String reservationKey;
    private Address billingAddress;
    private Address mailingAddress;
    private DeliveryOption deliveryOption;
    private Terms terms;
    private String[] faqCodes;
    /** the price answer applied last; null while unpriced */
    private LowFareResponse lowFare;

    /**
     * A new trip: one passenger per seat searched for, the first adult (else the first child)
     * being the primary contact. Each infant rides on an adult's lap while there are adults.
     */
    public Itinerary(FareQuery query) {
        fareQuery = query;
        notificationPreferences = new NotificationPreferences();
        StartupAttributes startup = Valredor.getStartupAttributes();
        for (int i = 0; i < query.adults + query.children; i++) {
            Discount type = startup == null ? null : i < query.adults ? startup.getAdultDiscount() : startup.getChildDiscount();
            passengers.add(new Passenger(type, i == 0));
        }
        for (int i = 0; i < query.infants; i++) {
            Passenger infant = new Passenger(startup == null ? null : startup.getInfantDiscount(), false);
            if (i < query.adults) {
                passengers.get(i).setConnectingPassenger(infant);
            } else {
                passengers.add(infant);
            }
        }
    }

    /**
     * A change of a reservation: its trip, journeys and passengers.
     */
    public Itinerary(Reservation reservation) {
        this.reservation = reservation;
        fareQuery = new FareQuery(reservation);
        departureJourney = reservation.getDepartureJourney();
        returnJourney = reservation.getReturnJourney();
        passengers.addAll(reservation.passengers);
        pnrNumber = reservation.pnrNumber;
    }

    public FareQuery getFareQuery() {
        return fareQuery;
    }

    public boolean isRoundTrip() {
        return fareQuery.isRoundTrip();
    }

    public boolean isModifying() {
        return reservation != null;
    }

    public Reservation getReservation() {
        return reservation;
    }

    /**
     * Sets the departures to search for; a null keeps the one set.
     */
    public void setDates(Date outbound, Date ret) {
        if (outbound != null) {
            fareQuery.outboundDeparture = outbound;
        }
        if (ret != null) {
            fareQuery.returnDeparture = ret;
        }
    }

    public JsonPayload getOutboundPayload() {
        return fareQuery.toJson(false).putString("pnrNumber", pnrNumber);
    }

    public JsonPayload getReturnPayload() {
        return fareQuery.toJson(true).putString("pnrNumber", pnrNumber);
    }

    /**
     * The plan's journey at this index, chosen from its regular fares.
     */
    public Journey buildJourney(FarePlan plan, int index) {
        Journey journey = plan.getJourneys().get(index);
        journey.alternate = false;
        return journey;
    }

    /**
     * The plan's journey at this index, chosen from its alternate fares.
     */
    public Journey buildAlternateJourney(FarePlan plan, int index) {
        Journey journey = plan.getJourneys().get(index);
        journey.alternate = true;
        return journey;
    }

    /**
     * Takes the chosen journey for its direction; it replaces the journey being changed. The
     * itinerary must be priced again.
     */
    public void setJourney(Journey journey) {
        if (journey.isReturn) {
            returnJourney = journey;
            returnUpdated = isModifying();
        } else {
            departureJourney = journey;
            departureUpdated = isModifying();
        }
        journeyToChange = null;
        lowFare = null;
    }

    /**
     * Starts changing one journey of the reservation: until its replacement is chosen it is the
     * departure journey searched around.
     */
    public void setJourneyToChange(Journey journey) {
        journeyToChange = journey;
    }

    /**
     * Starts upgrading a segment: its journey is updated.
     */
    public void setSegmentToUpgrade(Segment segment) {
        if (segment.getJourney() != null && segment.getJourney().isReturn) {
            returnUpdated = true;
        } else {
            departureUpdated = true;
        }
        lowFare = null;
    }

    public Journey getDepartureJourney() {
        return journeyToChange != null ? journeyToChange : departureJourney;
    }

    public Journey getReturnJourney() {
        return returnJourney;
    }

    public boolean isDepartureUpdated() {
        return departureUpdated;
    }

    public boolean isReturnUpdated() {
        return returnUpdated;
    }

    /**
     * True when a journey crosses a border: passengers need travel documents.
     */
    public boolean isInternational() {
        return departureJourney != null && departureJourney.isInternational()
            || returnJourney != null && returnJourney.isInternational();
    }

    public void setFareCode(String fareCode) {
        this.fareCode = fareCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    /**
     * The primary contact, else the first passenger.
     */
    public Passenger getPrimaryPassenger() {
        for (Passenger passenger : passengers) {
            if (passenger.isPrimaryContact()) {
                return passenger;
            }
        }
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public int getInfantCount() {
        int count = 0;
        for (Passenger passenger : passengers) {
            for (Passenger p = passenger; p != null; p = p.getConnectingPassenger()) {
                count += p.isInfant() ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Fills the primary passenger and the addresses from the signed-in account; null does nothing.
     */
    public void applyAccount(Account account) {
        if (account != null) {
            getPrimaryPassenger().setAccount(account);
            billingAddress = account.billingAddress != null ? account.billingAddress : account.address;
            if (mailingAddress == null) {
                mailingAddress = account.mailingAddress;
            }
        }
    }

    public NotificationPreferences getNotificationPreferences() {
        return notificationPreferences;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    /**
     * Where mailed tickets go.
     */
    public Address getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(Address address) {
        mailingAddress = address;
    }

    /**
     * Applies a price answer: the totals, each journey's price breakdown, the delivery options and,
     * when asked, the terms and FAQ codes. The delivery option chosen is kept when asked and still
     * offered, else cleared. True when the price went up against the last price, or the estimate.
     */
    public boolean applyLowFare(LowFareResponse fares, boolean keepDeliveryOption, boolean applyTerms) {
        BigDecimal before = lowFare != null ? lowFare.totalFare : getEstimatedPrice();
        String kept = keepDeliveryOption && deliveryOption != null ? deliveryOption.code : null;
        deliveryOption = null;
        for (DeliveryOption option : fares.getDeliveryOptions()) {
            if (option.code != null && option.code.equals(kept)) {
                deliveryOption = option;
            }
        }
        if (applyTerms) {
            terms = fares.terms;
            faqCodes = fares.faqCodes;
        }
        Journey[] journeys = {departureJourney, returnJourney};
        for (int i = 0, next = 0; i < journeys.length; i++) {
            if (journeys[i] != null && next < fares.journeys.size()) {
                journeys[i].applyPrices(fares.journeys.get(next++));
            }
        }
        for (Passenger passenger : passengers) {
            for (Passenger p = passenger; p != null; p = p.getConnectingPassenger()) {
                p.fareUpdate = false;
            }
        }
        lowFare = fares;
        return before != null && fares.totalFare != null && fares.totalFare.compareTo(before) > 0;
    }

    /**
     * True once priced and no passenger change asks for a new price.
     */
    public boolean hasConfirmedPrice() {
        for (Passenger passenger : passengers) {
            if (passenger.needsFareUpdate()) {
                return false;
            }
        }
        return lowFare != null;
    }

    /**
     * Sum of the journeys' prices before pricing; null when none has a price.
     */
    public BigDecimal getEstimatedPrice() {
        BigDecimal sum = null;
        for (Journey journey : new Journey[] {departureJourney, returnJourney}) {
            if (journey != null && journey.price != null) {
                sum = sum == null ? journey.price : sum.add(journey.price);
            }
        }
        return sum;
    }

    /**
     * The fare total with the delivery fee once priced, else the estimate.
     */
    public BigDecimal getTotalPrice() {
        if (lowFare == null || lowFare.totalFare == null) {
            return getEstimatedPrice();
        }
        return deliveryOption == null ? lowFare.totalFare : lowFare.totalFare.add(deliveryOption.amount);
    }

    /**
     * The fare total of the last price answer, as a line with an amount.
     */
    public FareItem getFareTotal() {
        return new FareItem(new JsonPayload().putString("description", "Total")
            .put("amount", lowFare == null ? null : lowFare.totalFare));
    }

    /**
     * What a change leaves to pay; zero until quoted.
     */
    public BigDecimal getAmountDue() {
        return lowFare == null || lowFare.amountDue == null ? BigDecimal.ZERO : lowFare.amountDue;
    }

    public BigDecimal getFinalTotal() {
        return isModifying() ? getAmountDue() : getTotalPrice();
    }

    /**
     * The amount due plus the exchanged value; the total price without an exchange.
     */
    public BigDecimal getNewPurchaseAmount(BigDecimal exchangeValue) {
        return exchangeValue == null ? getTotalPrice() : getAmountDue().add(exchangeValue);
    }

    public boolean isTotalHidden() {
        return lowFare == null;
    }

    /**
     * The quote of the reservation being changed, from the change quote answer.
     */
    public Booking getOriginalBooking() {
        return lowFare == null ? null : lowFare.booking;
    }

    public List<DeliveryOption> getDeliveryOptions() {
        return lowFare == null ? new ArrayList<DeliveryOption>() : lowFare.getDeliveryOptions();
    }

    public DeliveryOption getDeliveryOption() {
        return deliveryOption;
    }

    public void setDeliveryOption(DeliveryOption option) {
        deliveryOption = option;
    }

    public Terms getTerms() {
        return terms;
    }

    public String[] getFaqCodes() {
        return faqCodes;
    }

    /**
     * Train numbers of every segment, departure first.
     */
    public List<String> getTrainNumbers() {
        List<String> numbers = new ArrayList<String>();
        for (Journey journey : new Journey[] {departureJourney, returnJourney}) {
            for (int i = 0; journey != null && i < journey.segments.size(); i++) {
                numbers.add(journey.segments.get(i).trainNumber);
            }
        }
        return numbers;
    }

    /**
     * Keeps the hold made by CreateReservation; nulls drop it.
     */
    public void setReservation(String pnrNumber, String reservationKey) {
        this.pnrNumber = pnrNumber;
        this.reservationKey = reservationKey;
    }

    public String getPnrNumber() {
        return pnrNumber;
    }

    /**
     * The primary passenger's e-mail, which releases an abandoned hold with the key.
     */
    public String getEmail() {
        Passenger primary = getPrimaryPassenger();
        return primary == null ? null : primary.getEmail();
    }

    /**
     * The key of the hold.
     */
    public String getPassword() {
        return reservationKey;
    }

    /**
     * What reports events about the reservation being changed.
     */
    public Reservation getTracker() {
        return reservation.getTracker();
    }

    /**
     * Discards the itinerary when it is the current one.
     */
    public void clear() {
        if (Valredor.getItinerary() == this) {
            Valredor.clearItinerary();
        }
    }

    /**
     * The pricing and booking request (see above); full adds what a reservation needs.
     */
    public JsonPayload toJsonPayload(boolean full) {
        List<JsonPayload> journeys = new ArrayList<JsonPayload>();
        for (Journey journey : new Journey[] {departureJourney, returnJourney}) {
            if (journey != null) {
                journeys.add(journey.toJson());
            }
        }
        List<JsonPayload> travellers = new ArrayList<JsonPayload>();
        for (Passenger passenger : passengers) {
            travellers.add(passenger.toJson(full));
        }
        JsonPayload json = new JsonPayload().putString("pnrNumber", pnrNumber).putString("fareCode", fareCode)
            .putString("promoCode", promoCode).put("journeys", journeys).put("passengers", travellers)
            .put("ticketDeliveryOption", deliveryOption == null ? null : deliveryOption.toJson());
        if (full) {
            json.put("notificationPreferences", notificationPreferences == null ? null : notificationPreferences.toJson())
                .put("mailingAddress", mailingAddress == null ? null : mailingAddress.toJson());
        }
        return json;
    }
}
