/*
 * Answers Rider actions from in-memory data: handle checks the request's versionNumber against the
 * fares' minVersion, dispatches on the action name and turns any ServiceError into a responseCode
 * ERROR envelope. The constructor indexes stations by code, splits each train's stops text into
 * lists of station codes and times, and books and pays each user's trips with loading set, so
 * those trips may lie in the past. price serves LowFare, CreateReservation and the change quotes;
 * reservations are kept by PNR as HELD, PAID or CANCELLED, and hold adds or removes their seats
 * from the counts kept per train, day and class.
 */
package stubs.server;

import static stubs.server.Json.bool;
import static stubs.server.Json.dec;
import static stubs.server.Json.list;
import static stubs.server.Json.map;
import static stubs.server.Json.maps;
import static stubs.server.Json.obj;
import static stubs.server.Json.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for the operator's Rider JSON service (POST .../Rider/{Action}): every answer is
 * worked out from the request, the timetable, the fares, the accounts and the reservations made
 * while the server runs (kept in memory).
 */
final class Rider {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /** no money */
    private static final BigDecimal NONE = new BigDecimal("0.00");

    private final Map<String, Map<String, Object>> stations = new HashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> trains;
    /** the two stations between which the line runs abroad */
    private final List<Object> border;
    private final Map<String, Object> fares;
    private final Map<String, Object> pages;
    private final List<Map<String, Object>> users;
    /** reservations by number: held, paid or cancelled */
    private final Map<String, Map<String, Object>> reservations = new LinkedHashMap<String, Map<String, Object>>();
    /** seats sold or held, by "train|day|class" */
    private final Map<String, Integer> taken = new HashMap<String, Integer>();
    private final Random random = new Random();
    /** true while the user file's trips are booked: those may lie in the past */
    private boolean loading;

    Rider(Map<String, Object> stationData, Map<String, Object> timetable, Map<String, Object> fares,
        Map<String, Object> pages, Map<String, Object> userData) {
        for (Map<String, Object> station : maps(stationData, "stations")) {
            stations.put(str(station, "stationCode"), station);
        }
        trains = maps(timetable, "trains");
        border = list(timetable, "border");
        for (Map<String, Object> train : trains) {
            List<String> codes = new ArrayList<String>();
            List<LocalTime> times = new ArrayList<LocalTime>();
            String[] stops = str(train, "stops").split("\\s+");
            for (int i = 0; i < stops.length; i += 2) {
                codes.add(stops[i]);
                times.add(LocalTime.parse(stops[i + 1]));
            }
            train.put("codes", codes);
            train.put("times", times);
        }
        this.fares = fares;
        this.pages = pages;
        users = maps(userData, "users");
        loading = true;
        for (Map<String, Object> user : users) {
            for (Map<String, Object> trip : maps(user, "trips")) {
                book(map(user, "account"), trip);
            }
        }
        loading = false;
    }

    /**
     * The answer to an action: {"responseCode":"SUCCESS", ...}, or the error envelope.
     */
    synchronized Map<String, Object> handle(String action, Map<String, Object> req) {
        Map<String, Object> answer = obj("responseCode", "SUCCESS");
        try {
            String version = str(req, "versionNumber");
            if (version != null && older(version, str(fares, "minVersion"))) {
                throw new ServiceError("606", "This version of the app is no longer supported. Please upgrade.");
            }
            answer.putAll(dispatch(action, req));
        } catch (ServiceError e) {
            answer = obj("responseCode", "ERROR", "error", obj("code", e.code, "message", e.getMessage(),
                "description", action + ": " + e.code));
        }
        return answer;
    }

    private Map<String, Object> dispatch(String action, Map<String, Object> req) {
        switch (action) {
            case "Startup":
                List<Object> discounts = new ArrayList<Object>();
                for (Map<String, Object> discount : maps(fares, "discounts")) {
                    discounts.add(discountJson(str(discount, "code")));
                }
                return obj("expiresInSeconds", 86400, "discounts", discounts);
            case "FarePlan":
                return farePlan(req);
            case "LowFare":
                return lowFare(price(req, null));
            case "CreateReservation":
                return create(req);
            case "PayReservation":
                return reservationJson(pay(req));
            case "RetrieveReservationV3":
            case "RetrieveReservation":
                return reservationJson(verified(req));
            case "MyTrips":
                return myTrips(req);
            case "MyProfile":
                return obj("account", login("userId", str(req, "userId"), str(req, "password")).get("account"));
            case "ChangeReservationQuoteV3":
                return change(req, false);
            case "ChangeReservationV3":
                return change(req, true);
            case "CancelQuoteReservation":
                return obj("booking", cancelQuote(verified(req)));
            case "CancelCancelReservation":
                return cancel(req);
            case "CancelReservation":
                return release(req);
            case "TrainStatus":
                return trainStatus(req);
            case "WalletTicketId":
                return walletTicket(req);
            default:
                throw new ServiceError("UNKNOWN_ACTION", "Unknown action " + action);
        }
    }

    // ---- timetable

    private static ServiceError error(String code, String message) {
        return new ServiceError(code, message);
    }

    private static String format(LocalDateTime time) {
        return time.format(DATE);
    }

    private static LocalDateTime parse(String text) {
        try {
            return text.length() <= 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
        } catch (RuntimeException e) {
            throw error("DATE_INVALID", "Not a date: " + text);
        }
    }

    private Map<String, Object> station(String code) {
        Map<String, Object> station = code == null ? null : stations.get(code.toUpperCase());
        if (station == null) {
            throw error("STATION_UNKNOWN", "Unknown station: " + code);
        }
        return station;
    }

    private Map<String, Object> train(String number) {
        for (Map<String, Object> train : trains) {
            if (str(train, "number").equals(number)) {
                return train;
            }
        }
        throw error("TRAIN_UNKNOWN", "There is no train " + number + " in the timetable.");
    }

    @SuppressWarnings("unchecked")
    private static List<String> codes(Map<String, Object> train) {
        return (List<String>) train.get("codes");
    }

    @SuppressWarnings("unchecked")
    private static LocalTime time(Map<String, Object> train, int stop) {
        return ((List<LocalTime>) train.get("times")).get(stop);
    }

    /**
     * The ride on a train between two of its stops on a day: {"trainNumber", "routeName",
     * "originCode", "destinationCode", "departureDate", "arrivalDate"}.
     */
    private static Map<String, Object> segment(Map<String, Object> train, int from, int to, LocalDate day) {
        return obj("trainNumber", str(train, "number"), "routeName", str(train, "routeName"),
            "originCode", codes(train).get(from), "destinationCode", codes(train).get(to),
            "departureDate", format(day.atTime(time(train, from))), "arrivalDate", format(day.atTime(time(train, to))));
    }

    /**
     * A ride asked for by train, stations and departure, checked against the timetable.
     */
    private Map<String, Object> ride(Map<String, Object> asked) {
        String number = str(asked, "trainNumber");
        Map<String, Object> train = train(number);
        int from = codes(train).indexOf(str(asked, "originCode"));
        int to = codes(train).indexOf(str(asked, "destinationCode"));
        if (from < 0 || to <= from) {
            throw error("SCHEDULE_MISMATCH", "Train " + number + " does not run from " + str(asked, "originCode")
                + " to " + str(asked, "destinationCode") + ".");
        }
        LocalDateTime departure = parse(String.valueOf(str(asked, "departureDate")));
        Map<String, Object> segment = segment(train, from, to, departure.toLocalDate());
        if (!segment.get("departureDate").equals(format(departure))) {
            throw error("SCHEDULE_MISMATCH", "Train " + number + " leaves " + codes(train).get(from) + " at "
                + time(train, from).format(TIME) + ".");
        }
        return segment;
    }

    private static LocalDateTime at(Map<String, Object> segment, String key) {
        return LocalDateTime.parse(str(segment, key));
    }

    /**
     * The ways from one station to another, each a list of rides {train, from stop, to stop}:
     * direct trains, else one change of trains that leaves 10 to 120 minutes after arriving.
     */
    private List<List<Object[]>> connections(String origin, String destination) {
        List<List<Object[]>> found = new ArrayList<List<Object[]>>();
        for (Map<String, Object> train : trains) {
            int from = codes(train).indexOf(origin);
            int to = codes(train).indexOf(destination);
            if (from >= 0 && to > from) {
                found.add(Collections.singletonList(new Object[] {train, from, to}));
            }
        }
        for (Map<String, Object> first : found.isEmpty() ? trains : Collections.<Map<String, Object>>emptyList()) {
            int from = codes(first).indexOf(origin);
            for (int stop = from + 1; from >= 0 && stop < codes(first).size(); stop++) {
                for (Map<String, Object> second : trains) {
                    int change = codes(second).indexOf(codes(first).get(stop));
                    int to = codes(second).indexOf(destination);
                    long wait = change < 0 ? -1 : Duration.between(time(first, stop), time(second, change)).toMinutes();
                    if (to > change && change >= 0 && wait >= 10 && wait <= 120) {
                        found.add(Arrays.asList(new Object[] {first, from, stop}, new Object[] {second, change, to}));
                    }
                }
            }
        }
        return found;
    }

    // ---- fares and seats

    private Map<String, Object> find(List<Map<String, Object>> items, String code, String error, String message) {
        for (Map<String, Object> item : items) {
            if (str(item, "code").equalsIgnoreCase(String.valueOf(code))) {
                return item;
            }
        }
        throw error(error, message + ": " + code);
    }

    private Map<String, Object> discount(String code) {
        return find(maps(fares, "discounts"), code, "DISCOUNT_UNKNOWN", "Unknown passenger type");
    }

    /**
     * A discount as the app reads it (without its price factor).
     */
    private Map<String, Object> discountJson(String code) {
        Map<String, Object> json = new LinkedHashMap<String, Object>(discount(code));
        json.remove("factor");
        return json;
    }

    private Map<String, Object> travelClass(String code) {
        return find(maps(fares, "classes"), code, "CLASS_UNKNOWN", "Unknown class");
    }

    /**
     * The fare of one full-fare passenger in a class for a ride.
     */
    private static BigDecimal fare(Map<String, Object> travelClass, Map<String, Object> segment) {
        long minutes = Duration.between(at(segment, "departureDate"), at(segment, "arrivalDate")).toMinutes();
        return dec(travelClass, "base").add(dec(travelClass, "perMinute").multiply(BigDecimal.valueOf(minutes)))
            .setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal times(BigDecimal amount, BigDecimal factor) {
        return amount.multiply(factor).setScale(2, RoundingMode.HALF_UP);
    }

    private static String seatKey(Map<String, Object> segment, String travelClass) {
        return str(segment, "trainNumber") + "|" + str(segment, "departureDate").substring(0, 10) + "|" + travelClass;
    }

    private int free(Map<String, Object> segment, String travelClass) {
        Integer sold = taken.get(seatKey(segment, travelClass));
        return dec(travelClass(travelClass), "seats").intValue() - (sold == null ? 0 : sold);
    }

    /**
     * Takes (+1) or gives back (-1) the seats of a reservation.
     */
    private void hold(Map<String, Object> rec, int sign) {
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            for (Map<String, Object> segment : maps(journey, "segments")) {
                String key = seatKey(segment, str(maps(segment, "accommodations").get(0), "code"));
                Integer sold = taken.get(key);
                taken.put(key, (sold == null ? 0 : sold) + sign * dec(rec, "seats").intValue());
            }
        }
    }

    /**
     * An accommodation as the app reads it, priced for the passengers.
     */
    private Map<String, Object> accommodation(Map<String, Object> travelClass, int seats, BigDecimal amount, int free) {
        return obj("code", str(travelClass, "code"), "name", str(travelClass, "name"), "type", str(travelClass, "type"),
            "description", str(travelClass, "description"), "count", seats, "amount", amount, "available", free >= seats,
            "soldOut", free <= 0, "showIcon", bool(travelClass, "showIcon"), "hasInfo", true, "infoTag", str(travelClass, "code"));
    }

    private Map<String, Object> farePlan(Map<String, Object> req) {
        String origin = str(station(str(req, "origin")), "stationCode");
        String destination = str(station(str(req, "destination")), "stationCode");
        if (origin.equals(destination)) {
            throw error("SAME_STATION", "The origin and the destination are the same station.");
        }
        int adults = dec(req, "adults").intValue();
        int children = dec(req, "children").intValue();
        int infants = dec(req, "infants").intValue();
        int seats = adults + children + Math.max(0, infants - adults);
        if (seats <= 0) {
            throw error("PASSENGERS_REQUIRED", "Choose at least one passenger.");
        }
        BigDecimal factor = dec(discount("ADULT"), "factor").multiply(BigDecimal.valueOf(adults))
            .add(dec(discount("CHILD"), "factor").multiply(BigDecimal.valueOf(children)))
            .add(dec(discount("INFANT"), "factor").multiply(BigDecimal.valueOf(infants)));
        LocalDateTime asked = parse(String.valueOf(str(req, "departureDate")));
        LocalDateTime from = asked.isBefore(LocalDateTime.now()) ? LocalDateTime.now() : asked;
        boolean adjusted = asked.isBefore(from);

        List<Map<String, Object>> journeys = new ArrayList<Map<String, Object>>();
        for (List<Object[]> rides : connections(origin, destination)) {
            List<Map<String, Object>> segments = new ArrayList<Map<String, Object>>();
            boolean abroad = false;
            for (Object[] ride : rides) {
                @SuppressWarnings("unchecked")
                Map<String, Object> train = (Map<String, Object>) ride[0];
                abroad |= codes(train).subList((Integer) ride[1], (Integer) ride[2] + 1).containsAll(border);
                Map<String, Object> segment = segment(train, (Integer) ride[1], (Integer) ride[2], from.toLocalDate());
                List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
                for (Object code : list(train, "classes")) {
                    Map<String, Object> travelClass = travelClass((String) code);
                    classes.add(accommodation(travelClass, seats, times(fare(travelClass, segment), factor), free(segment, (String) code)));
                }
                classes.sort(Comparator.comparing((Map<String, Object> a) -> !bool(a, "available")).thenComparing(a -> dec(a, "amount")));
                // The other classes may be chosen instead, at the extra fare.
                List<Object> upgrades = new ArrayList<Object>();
                for (Map<String, Object> other : classes.subList(1, classes.size())) {
                    upgrades.add(obj("code", other.get("code"), "name", other.get("name"), "type", other.get("type"), "count", seats,
                        "amount", dec(other, "amount").subtract(dec(classes.get(0), "amount")), "available", other.get("available")));
                }
                segment.put("upgrades", upgrades);
                segment.put("upgradable", classes.size() > 1);
                segment.put("accommodations", classes);
                segments.add(segment);
            }
            if (at(segments.get(0), "departureDate").isBefore(from)) {
                continue;
            }
            // A fare option is a class carried on every ride, priced over all of them.
            BigDecimal price = null;
            List<Object> options = new ArrayList<Object>();
            for (Map<String, Object> offer : maps(segments.get(0), "accommodations")) {
                Map<String, Object> option = new LinkedHashMap<String, Object>(offer);
                for (Map<String, Object> segment : segments.subList(1, segments.size())) {
                    Map<String, Object> other = null;
                    for (Map<String, Object> a : maps(segment, "accommodations")) {
                        other = a.get("code").equals(offer.get("code")) ? a : other;
                    }
                    option = option == null || other == null ? null : obj("code", offer.get("code"), "name", offer.get("name"),
                        "type", offer.get("type"), "amount", dec(option, "amount").add(dec(other, "amount")),
                        "available", bool(option, "available") && bool(other, "available"),
                        "soldOut", bool(option, "soldOut") || bool(other, "soldOut"));
                }
                if (option != null) {
                    options.add(option);
                    price = bool(option, "available") && (price == null || dec(option, "amount").compareTo(price) < 0)
                        ? dec(option, "amount") : price;
                }
            }
            journeys.add(obj("isReturn", bool(req, "isReturn"), "modifiable", true, "price", price, "segments", segments,
                "options", options, "international", abroad));
        }
        journeys.sort(Comparator.comparing(j -> str(maps(j, "segments").get(0), "departureDate")));
        if (journeys.isEmpty() && adjusted) {
            // A departure asked for a time already past starts now, or the next day once no train is left.
            Map<String, Object> nextDay = new LinkedHashMap<String, Object>(req);
            nextDay.put("departureDate", format(from.toLocalDate().plusDays(1).atStartOfDay()));
            Map<String, Object> plan = farePlan(nextDay);
            plan.put("departureAdjusted", true);
            plan.put("adjustedDeparture", nextDay.get("departureDate"));
            return plan;
        }
        if (journeys.isEmpty() && bool(req, "isReturn")) {
            // The way back of a round trip is not offered; the way out stands.
            return obj("departureAdjusted", false, "unavailablePortion", true, "journeys", journeys);
        }
        if (journeys.isEmpty()) {
            throw error("NO_TRAINS", "No trains run from " + origin + " to " + destination + " on "
                + from.toLocalDate() + (asked.toLocalTime().equals(LocalTime.MIDNIGHT) ? "" : " after " + from.toLocalTime().format(TIME)) + ".");
        }
        return obj("departureAdjusted", adjusted, "adjustedDeparture", adjusted ? format(from.withNano(0)) : null,
            "unavailablePortion", false, "journeys", journeys);
    }

    /**
     * Each passenger, then the infant on their lap.
     */
    private static List<Map<String, Object>> travellers(List<Map<String, Object>> passengers) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> passenger : passengers) {
            for (Map<String, Object> p = passenger; p != null; p = map(p, "connectingPassenger")) {
                all.add(p);
            }
        }
        return all;
    }

    /**
     * Prices a LowFare-shaped request: its journeys (checked against the timetable and the seats
     * left) for its passengers, less its promo code. A change passes the reservation it changes,
     * whose rides may have left already and whose promo code still counts.
     */
    private Map<String, Object> price(Map<String, Object> req, Map<String, Object> rec) {
        List<Map<String, Object>> passengers = maps(req, "passengers");
        if (passengers.isEmpty()) {
            throw error("PASSENGERS_REQUIRED", "Choose at least one passenger.");
        }
        for (Map<String, Object> p : travellers(passengers)) {
            for (Map<String, Object> field : maps(discount(str(p, "discount")), "fields")) {
                if (str(map(p, "discountFields"), str(field, "label")) == null) {
                    throw error("DISCOUNT_FIELDS", "Enter the " + str(field, "label") + " for the " + str(discount(str(p, "discount")), "name") + " fare.");
                }
            }
        }
        BigDecimal percent = NONE;
        String promo = str(req, "promoCode") == null ? str(rec, "promoCode") : str(req, "promoCode");
        if (promo != null) {
            Map<String, Object> code = find(maps(fares, "promoCodes"), promo, "PROMO_INVALID", "Unknown promo code");
            if (LocalDate.parse(str(code, "expires")).isBefore(LocalDate.now())) {
                throw error("PROMO_EXPIRED", "Promo code " + promo + " has expired.");
            }
            percent = dec(code, "percent");
        }
        Set<String> mine = new LinkedHashSet<String>();
        for (Map<String, Object> journey : rec == null ? new ArrayList<Map<String, Object>>() : maps(rec, "journeys")) {
            for (Map<String, Object> segment : maps(journey, "segments")) {
                mine.add(str(segment, "trainNumber") + str(segment, "departureDate"));
            }
        }
        List<Object> journeys = new ArrayList<Object>();
        BigDecimal total = NONE;
        for (Map<String, Object> asked : maps(req, "journeys")) {
            List<Object> segments = new ArrayList<Object>();
            Map<String, BigDecimal[]> items = new LinkedHashMap<String, BigDecimal[]>();
            BigDecimal sum = NONE;
            for (Map<String, Object> askedSegment : maps(asked, "segments")) {
                Map<String, Object> segment = ride(askedSegment);
                Map<String, Object> train = train(str(segment, "trainNumber"));
                String code = str(askedSegment, "accommodation") == null ? (String) list(train, "classes").get(0)
                    : str(askedSegment, "accommodation").toUpperCase();
                Map<String, Object> travelClass = travelClass(code);
                if (!list(train, "classes").contains(code)) {
                    throw error("CLASS_UNKNOWN", "Train " + str(train, "number") + " has no " + str(travelClass, "name") + ".");
                }
                if (!loading && at(segment, "departureDate").isBefore(LocalDateTime.now()) && !mine.contains(str(segment, "trainNumber") + str(segment, "departureDate"))) {
                    throw error("DEPARTED", "Train " + str(train, "number") + " has already left.");
                }
                if (free(segment, code) < passengers.size()) {
                    throw error("SOLD_OUT", str(travelClass, "name") + " on train " + str(train, "number") + " is sold out.");
                }
                BigDecimal amount = NONE;
                for (Map<String, Object> p : travellers(passengers)) {
                    Map<String, Object> discount = discount(str(p, "discount"));
                    BigDecimal each = times(fare(travelClass, segment), dec(discount, "factor"));
                    BigDecimal[] item = items.get(str(discount, "name") + ", " + str(travelClass, "name"));
                    items.put(str(discount, "name") + ", " + str(travelClass, "name"), item == null
                        ? new BigDecimal[] {BigDecimal.ONE, each} : new BigDecimal[] {item[0].add(BigDecimal.ONE), item[1].add(each)});
                    amount = amount.add(each);
                }
                segment.put("upgradable", list(train, "classes").size() > 1 && list(train, "classes").indexOf(code) < list(train, "classes").size() - 1);
                segment.put("accommodations", Collections.singletonList(accommodation(travelClass, passengers.size(), amount, free(segment, code))));
                segments.add(segment);
                sum = sum.add(amount);
            }
            List<Object> fareItems = new ArrayList<Object>();
            for (Map.Entry<String, BigDecimal[]> item : items.entrySet()) {
                fareItems.add(obj("description", item.getKey(), "quantity", item.getValue()[0].intValue(), "amount", item.getValue()[1]));
            }
            BigDecimal off = sum.multiply(percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            journeys.add(obj("isReturn", bool(asked, "isReturn"), "modifiable", true, "price", sum.subtract(off), "segments", segments,
                "fareItems", fareItems, "surcharges", new ArrayList<Object>(), "discounts", off.signum() == 0 ? new ArrayList<Object>()
                    : Collections.singletonList(obj("code", promo.toUpperCase(), "name", "Promo " + promo.toUpperCase(),
                        "description", "Promo code " + promo.toUpperCase(), "count", 1, "amount", off.negate()))));
            total = total.add(sum.subtract(off));
        }
        if (journeys.isEmpty()) {
            throw error("JOURNEYS_REQUIRED", "Choose a train.");
        }
        return obj("journeys", journeys, "totalFare", total, "seats", passengers.size());
    }

    /**
     * The LowFare answer of a priced request.
     */
    private Map<String, Object> lowFare(Map<String, Object> quote) {
        return obj("totalFare", quote.get("totalFare"),
            "terms", obj("text", str(map(map(pages, "TCJSON"), str(fares, "termsCode")), "Body")),
            "faqCodes", fares.get("faqCodes"), "deliveryOptions", fares.get("deliveryOptions"), "journeys", quote.get("journeys"));
    }

    // ---- reservations

    private String newCode(String letters, int length) {
        StringBuilder code = new StringBuilder();
        while (code.length() < length) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    private Map<String, Object> create(Map<String, Object> req) {
        Map<String, Object> quote = price(req, null);
        List<Map<String, Object>> passengers = maps(req, "passengers");
        Set<Object> emails = new LinkedHashSet<Object>();
        Set<Object> phones = new LinkedHashSet<Object>();
        for (Map<String, Object> p : travellers(passengers)) {
            if (str(p, "firstName") == null || str(p, "lastName") == null) {
                throw error("NAME_REQUIRED", "Enter the first and last name of every passenger.");
            }
            for (String key : new String[] {"email", "additionalEmail"}) {
                if (str(p, key) != null) {
                    emails.add(str(p, key));
                }
            }
            for (String key : new String[] {"phone", "mobilePhone"}) {
                String digits = String.valueOf(str(map(p, key), "number")).replaceAll("\\D", "");
                if (!digits.isEmpty()) {
                    phones.add(digits);
                }
            }
        }
        String email = str(passengers.get(0), "email");
        for (Map<String, Object> p : passengers) {
            email = bool(p, "primaryContact") ? str(p, "email") : email;
        }
        if (email == null || !email.contains("@")) {
            throw error("EMAIL_REQUIRED", "Enter the e-mail address of the primary passenger.");
        }
        Map<String, Object> old = reservations.get(String.valueOf(str(req, "pnrNumber")).toUpperCase());
        if (old != null && "HELD".equals(old.get("status"))) {
            hold(old, -1);
            reservations.remove(str(old, "pnrNumber"));
        }
        String pnr = newCode("ABCDEFGHIJKLMNOPQRSTUVWXYZ", 6);
        while (reservations.containsKey(pnr) || pnr.equals("AAAAAA")) {
            pnr = newCode("ABCDEFGHIJKLMNOPQRSTUVWXYZ", 6);
        }
        Map<String, Object> rec = obj("pnrNumber", pnr, "reservationKey", newCode("0123456789abcdef", 16), "status", "HELD",
            "pnrCreationDate", format(LocalDateTime.now().withNano(0)), "journeys", quote.get("journeys"),
            "passengers", passengers, "emails", new ArrayList<Object>(emails), "phones", new ArrayList<Object>(phones),
            "totalFare", quote.get("totalFare"), "seats", quote.get("seats"), "promoCode", str(req, "promoCode"), "cards", new ArrayList<Object>(),
            "vouchers", new ArrayList<Object>());
        int car = 1 + random.nextInt(6);
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            for (Map<String, Object> segment : maps(journey, "segments")) {
                segment.put("compartments", Collections.singletonList(obj("car", String.valueOf(car))));
            }
        }
        reservations.put(pnr, rec);
        hold(rec, 1);
        Map<String, Object> answer = lowFare(quote);
        answer.put("pnrNumber", pnr);
        answer.put("reservationKey", rec.get("reservationKey"));
        return answer;
    }

    private Map<String, Object> reservation(String pnr) {
        Map<String, Object> rec = reservations.get(String.valueOf(pnr).trim().toUpperCase());
        if (rec == null) {
            throw error("PNR_NOT_FOUND", "No reservation " + pnr + " was found.");
        }
        return rec;
    }

    /**
     * The paid (or cancelled) reservation of the request's pnrNumber, when its email or phones
     * match one of the reservation's.
     */
    private Map<String, Object> verified(Map<String, Object> req) {
        Map<String, Object> rec = reservation(str(req, "pnrNumber"));
        if ("HELD".equals(rec.get("status"))) {
            throw error("PNR_NOT_FOUND", "No reservation " + str(req, "pnrNumber") + " was found.");
        }
        if (str(req, "email") == null && list(req, "phones").isEmpty()) {
            throw error("SEC_REQUIRED", "Enter the e-mail address or the phone number of the reservation.");
        }
        if (hasEmail(rec, str(req, "email"))) {
            return rec;
        }
        for (Object phone : list(req, "phones")) {
            String digits = phone.toString().replaceAll("\\D", "").replaceFirst("^1(\\d{10})$", "$1");
            if (!digits.isEmpty() && list(rec, "phones").contains(digits)) {
                return rec;
            }
        }
        throw error("SEC_VERIFY", "The e-mail address or phone number does not match reservation " + rec.get("pnrNumber") + ".");
    }

    private static boolean hasEmail(Map<String, Object> rec, String email) {
        for (Object known : list(rec, "emails")) {
            if (known.toString().equalsIgnoreCase(String.valueOf(email))) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> added(List<Object> list, Object item) {
        list.add(item);
        return list;
    }

    private Map<String, Object> paid(String pnr) {
        Map<String, Object> rec = reservation(pnr);
        if (!"PAID".equals(rec.get("status"))) {
            throw error("PNR_" + rec.get("status"), "Reservation " + rec.get("pnrNumber") + " is " + String.valueOf(rec.get("status")).toLowerCase() + ".");
        }
        return rec;
    }

    /**
     * Checks a card (type, Luhn, expiry, security code, declined numbers) and returns it as
     * CardInfo.
     */
    private Map<String, Object> card(Map<String, Object> payment) {
        if (payment == null) {
            throw error("PAYMENT_REQUIRED", "Enter a card to pay with.");
        }
        String number = String.valueOf(str(payment, "number")).replaceAll("[\\s-]", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = Character.isDigit(number.charAt(number.length() - 1 - i)) ? number.charAt(number.length() - 1 - i) - '0' : 99;
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        if (number.length() < 13 || number.length() > 19 || sum % 10 != 0) {
            throw error("CARD_INVALID", "The card number is not valid.");
        }
        Map<String, Object> type = null;
        for (Map<String, Object> cardType : maps(fares, "cardTypes")) {
            for (Object prefix : list(cardType, "prefixes")) {
                type = number.startsWith(prefix.toString()) ? cardType : type;
            }
        }
        String asked = str(payment, "type");
        if (type == null || asked != null && !asked.equalsIgnoreCase(str(type, "code")) && !asked.equalsIgnoreCase(str(type, "name"))) {
            throw error("CARD_TYPE", "The card number does not match the card type.");
        }
        String expiry = String.valueOf(str(payment, "expirationDate"));
        if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d")
            || YearMonth.of(2000 + Integer.parseInt(expiry.substring(2)), Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now())) {
            throw error("CARD_EXPIRED", "The card has expired.");
        }
        if (str(payment, "securityCode") != null && !str(payment, "securityCode").matches("\\d{3,4}")) {
            throw error("CARD_CVV", "The security code is not valid.");
        }
        if (list(fares, "declinedCards").contains(number)) {
            throw error("CARD_DECLINED", "The card was declined. Please use another card.");
        }
        return obj("cardType", str(type, "code"), "name", str(payment, "name"),
            "cardNumber", number.replaceAll("\\d(?=\\d{4})", "X"), "expirationDate", expiry, "billingAddress", map(payment, "address"));
    }

    private Map<String, Object> delivery(Map<String, Object> asked) {
        Map<String, Object> option = find(maps(fares, "deliveryOptions"), str(asked, "code"), "DELIVERY_UNKNOWN", "Unknown delivery option");
        if (bool(option, "requiresAddress") && map(asked, "address") == null) {
            throw error("ADDRESS_REQUIRED", "Enter the address to mail the tickets to.");
        }
        return option;
    }

    private Map<String, Object> pay(Map<String, Object> req) {
        Map<String, Object> rec = reservation(str(req, "pnrNumber"));
        if (!"HELD".equals(rec.get("status"))) {
            throw error("PNR_PAID", "Reservation " + rec.get("pnrNumber") + " is paid already.");
        }
        Map<String, Object> option = delivery(map(req, "ticketDeliveryOption") == null ? obj("code", "ETK") : map(req, "ticketDeliveryOption"));
        List<Object> cards = list(rec, "cards");
        cards.add(0, card(map(req, "payment")));
        rec.put("cards", cards);
        rec.put("delivery", option);
        rec.put("status", "PAID");
        for (Map<String, Object> user : users) {
            if (str(map(user, "account"), "userId").equals(str(req, "userId"))) {
                rec.put("userId", str(req, "userId"));
            }
        }
        return rec;
    }

    private static LocalDateTime departure(Map<String, Object> journey) {
        return at(maps(journey, "segments").get(0), "departureDate");
    }

    /**
     * True while a ride of the reservation has not left.
     */
    private static boolean ahead(Map<String, Object> rec) {
        boolean ahead = false;
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            ahead |= departure(journey).isAfter(LocalDateTime.now());
        }
        return ahead;
    }

    private Map<String, Object> passengerJson(Map<String, Object> p) {
        if (p == null) {
            return null;
        }
        String base = str(discount(str(p, "discount")), "typeGroup").startsWith("adult") ? "ADULT"
            : str(discount(str(p, "discount")), "typeGroup").startsWith("child") ? "CHILD" : "INFANT";
        return obj("firstName", str(p, "firstName"), "lastName", str(p, "lastName"), "email", str(p, "email"),
            "rewardsNumber", str(p, "rewardsNumber"), "primaryContact", bool(p, "primaryContact"),
            "discount", discountJson(str(p, "discount")), "baseDiscount", discountJson(base),
            "connectingPassenger", passengerJson(map(p, "connectingPassenger")));
    }

    /**
     * A booked segment with its "upgrades": the train's higher classes while its journey may be
     * changed, each at the extra fare for the reservation's passengers.
     */
    private Map<String, Object> upgrades(Map<String, Object> rec, Map<String, Object> booked, boolean open) {
        Map<String, Object> segment = new LinkedHashMap<String, Object>(booked);
        Map<String, Object> have = maps(booked, "accommodations").get(0);
        List<Object> offered = new ArrayList<Object>();
        List<Object> codes = list(train(str(booked, "trainNumber")), "classes");
        for (Object code : open ? codes.subList(codes.indexOf(str(have, "code")) + 1, codes.size()) : codes.subList(0, 0)) {
            BigDecimal amount = dec(have, "amount").negate();
            for (Map<String, Object> p : travellers(maps(rec, "passengers"))) {
                amount = amount.add(times(fare(travelClass((String) code), booked), dec(discount(str(p, "discount")), "factor")));
            }
            offered.add(accommodation(travelClass((String) code), dec(rec, "seats").intValue(), amount, free(booked, (String) code)));
        }
        segment.put("upgrades", offered);
        segment.put("upgradable", !offered.isEmpty());
        return segment;
    }

    /**
     * A reservation as the app's Reservation reads it.
     */
    private Map<String, Object> reservationJson(Map<String, Object> rec) {
        boolean paid = "PAID".equals(rec.get("status"));
        boolean open = paid && ahead(rec);
        List<Object> journeys = new ArrayList<Object>();
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(journey);
            copy.put("modifiable", paid && departure(journey).isAfter(LocalDateTime.now()));
            List<Object> segments = new ArrayList<Object>();
            for (Map<String, Object> booked : maps(journey, "segments")) {
                Map<String, Object> segment = upgrades(rec, booked, (Boolean) copy.get("modifiable"));
                copy.put("upgradable", bool(copy, "upgradable") || bool(segment, "upgradable"));
                segments.add(segment);
            }
            copy.put("segments", segments);
            journeys.add(copy);
        }
        List<Object> passengers = new ArrayList<Object>();
        for (Map<String, Object> p : maps(rec, "passengers")) {
            passengers.add(passengerJson(p));
        }
        BigDecimal fee = dec(map(rec, "delivery"), "amount");
        return obj("pnrNumber", rec.get("pnrNumber"), "pnrCreationDate", rec.get("pnrCreationDate"),
            "cancelled", "CANCELLED".equals(rec.get("status")), "emails", rec.get("emails"), "phones", rec.get("phones"),
            "faqCodes", fares.get("faqCodes"),
            "eTicket", "ETK".equals(str(map(rec, "delivery"), "code")) ? obj("ticketId", rec.get("pnrNumber") + "-ET") : null,
            "info", obj("cancellable", open), "details", obj("changeable", open),
            "fareSummary", obj("total", rec.get("totalFare")),
            "total", obj("description", "Total", "amount", dec(rec, "totalFare").add(fee)),
            "creditRefund", rec.get("creditRefund"), "voucherRefund", rec.get("voucherRefund"),
            "journeys", journeys, "passengers", passengers, "cards", rec.get("cards"), "vouchers", rec.get("vouchers"));
    }

    // ---- accounts

    Map<String, Object> login(String key, String id, String password) {
        for (Map<String, Object> user : users) {
            if (String.valueOf(str(map(user, "account"), key)).equalsIgnoreCase(String.valueOf(id))
                && str(user, "password").equals(password)) {
                return user;
            }
        }
        throw error("SEC_LOGIN", "The e-mail address or password is incorrect.");
    }

    private Map<String, Object> myTrips(Map<String, Object> req) {
        String userId = str(map(login("email", str(req, "userName"), str(req, "password")), "account"), "userId");
        List<Map<String, Object>> trips = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : reservations.values()) {
            if (userId.equals(rec.get("userId"))) {
                Map<String, Object> json = reservationJson(rec);
                Map<String, Object> first = maps(json, "journeys").get(0);
                List<Map<String, Object>> rides = maps(first, "segments");
                trips.add(obj("pnrNumber", rec.get("pnrNumber"), "email", list(rec, "emails").get(0),
                    "status", rec.get("status"), "eTicket", json.get("eTicket") != null, "canceled", json.get("cancelled"),
                    "departureDate", str(rides.get(0), "departureDate"), "origin", str(rides.get(0), "originCode"),
                    "destination", str(rides.get(rides.size() - 1), "destinationCode"), "details", json.get("details"),
                    "journeys", json.get("journeys")));
            }
        }
        trips.sort(Comparator.comparing(t -> str(t, "departureDate")));
        return obj("userId", userId, "reservations", trips);
    }

    /**
     * Books and pays a trip of the user file for its account, as the app would: by card, with the
     * account's billing address when the trip gives none.
     */
    private void book(Map<String, Object> account, Map<String, Object> trip) {
        LocalDate day = LocalDate.now().plusDays(dec(trip, "daysFromToday").longValue());
        List<Object> segments = new ArrayList<Object>();
        String from = str(trip, "origin");
        List<Object> numbers = list(trip, "trains");
        for (int i = 0; i < numbers.size(); i++) {
            Map<String, Object> train = train(numbers.get(i).toString());
            int start = codes(train).indexOf(from);
            int end = codes(train).indexOf(str(trip, "destination"));
            for (int stop = start + 1; end < 0 && stop < codes(train).size(); stop++) {
                end = i + 1 < numbers.size() && codes(train(numbers.get(i + 1).toString())).contains(codes(train).get(stop)) ? stop : end;
            }
            Map<String, Object> segment = segment(train, start, end, day);
            segment.put("accommodation", str(trip, "class"));
            segments.add(segment);
            from = codes(train).get(end);
        }
        List<Map<String, Object>> passengers = maps(trip, "passengers");
        passengers.get(0).putAll(obj("primaryContact", true, "email", str(account, "email"),
            "mobilePhone", maps(account, "phones").get(0)));
        map(trip, "payment").putIfAbsent("address", account.get("billingAddress"));
        Map<String, Object> held = create(obj("journeys", Collections.singletonList(obj("isReturn", false, "segments", segments)),
            "passengers", passengers));
        pay(obj("pnrNumber", held.get("pnrNumber"), "userId", str(account, "userId"), "payment", trip.get("payment"),
            "ticketDeliveryOption", obj("code", "ETK")));
    }

    // ---- changes and cancellations

    private Map<String, Object> change(Map<String, Object> req, boolean commit) {
        Map<String, Object> rec = paid(str(req, "pnrNumber"));
        if (!ahead(rec)) {
            throw error("NOT_CHANGEABLE", "Reservation " + rec.get("pnrNumber") + " can no longer be changed.");
        }
        Map<String, Object> quote;
        hold(rec, -1);
        try {
            quote = price(req, rec);
        } finally {
            hold(rec, 1);
        }
        BigDecimal before = dec(rec, "totalFare");
        BigDecimal net = dec(quote, "totalFare").subtract(before);
        BigDecimal refund = net.signum() < 0 ? net.negate() : NONE;
        BigDecimal due = net.max(NONE);
        Map<String, Object> booking = obj("changeable", true, "originalAmount", before, "exchangeValue", before.min(dec(quote, "totalFare")),
            "netAmount", net, "refundableAmount", refund, "total", quote.get("totalFare"));
        if (refund.signum() > 0) {
            booking.put("creditRefund", obj("total", refund, "fee", "0.00"));
            booking.put("voucherRefund", obj("creditAmount", "0.00", "voucherAmount", refund, "split", true));
        }
        if (!commit) {
            Map<String, Object> answer = lowFare(quote);
            answer.put("amountDue", due);
            answer.put("booking", booking);
            return answer;
        }
        if (req.containsKey("totalFare") && dec(req, "totalFare").compareTo(dec(quote, "totalFare")) != 0) {
            throw error("PRICE_CHANGED", "The price has changed to " + quote.get("totalFare") + ". Please review the change.");
        }
        Map<String, Object> option = map(req, "ticketDeliveryOption") == null ? map(rec, "delivery") : delivery(map(req, "ticketDeliveryOption"));
        Map<String, Object> card = due.signum() > 0 ? card(map(req, "payment")) : null;
        hold(rec, -1);
        rec.put("journeys", quote.get("journeys"));
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            for (Map<String, Object> segment : maps(journey, "segments")) {
                segment.put("compartments", Collections.singletonList(obj("car", String.valueOf(1 + random.nextInt(6)))));
            }
        }
        hold(rec, 1);
        rec.put("totalFare", quote.get("totalFare"));
        rec.put("delivery", option);
        rec.remove("creditRefund");
        rec.remove("voucherRefund");
        List<Object> cards = list(rec, "cards");
        if (card != null) {
            cards.add(0, card);
            rec.put("cards", cards);
        }
        if (refund.signum() > 0) {
            boolean voucher = "VOUCHER".equals(str(map(req, "paymentSummary"), "refundOption"));
            rec.put(voucher ? "voucherRefund" : "creditRefund", obj("description", "Refund", "amount", refund));
            if (voucher) {
                rec.put("vouchers", added(list(rec, "vouchers"), obj("number", "EV" + newCode("0123456789", 10), "amount", refund)));
            }
        }
        return reservationJson(rec);
    }

    /**
     * What cancelling returns: the fare of the journeys not yet started, to the card less the
     * cancel fee, or whole as an eVoucher. The delivery fee is kept.
     */
    private Map<String, Object> cancelQuote(Map<String, Object> rec) {
        if (!"PAID".equals(rec.get("status")) || !ahead(rec)) {
            throw error("NOT_CANCELLABLE", "Reservation " + rec.get("pnrNumber") + " can no longer be cancelled.");
        }
        BigDecimal fee = dec(map(rec, "delivery"), "amount");
        BigDecimal completed = NONE;
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            completed = departure(journey).isAfter(LocalDateTime.now()) ? completed : completed.add(dec(journey, "price"));
        }
        BigDecimal refundable = dec(rec, "totalFare").subtract(completed);
        BigDecimal cancelFee = dec(fares, "cancelFee").min(refundable);
        return obj("cancellable", true, "originalAmount", dec(rec, "totalFare").add(fee), "completedTravelAmount", completed,
            "forfeitAmount", "0.00", "nonRefundableFee", fee, "netAmount", refundable, "refundableAmount", refundable,
            "nonRefundableAmount", completed.add(fee),
            "creditRefund", obj("total", refundable.subtract(cancelFee), "fee", cancelFee),
            "voucherRefund", obj("creditAmount", "0.00", "voucherAmount", refundable, "split", true));
    }

    private Map<String, Object> cancel(Map<String, Object> req) {
        Map<String, Object> rec = verified(req);
        Map<String, Object> quote = cancelQuote(rec);
        String option = String.valueOf(str(req, "refundOption"));
        BigDecimal voucherAmount = dec(map(quote, "voucherRefund"), "voucherAmount");
        boolean voucher = option.equalsIgnoreCase("VOUCHER") || option.matches("\\d+(\\.\\d+)?")
            && new BigDecimal(option).compareTo(voucherAmount) == 0 && voucherAmount.compareTo(dec(map(quote, "creditRefund"), "total")) != 0;
        List<Object> vouchers = new ArrayList<Object>();
        if (voucher) {
            vouchers.add(obj("number", "EV" + newCode("0123456789", 10), "amount", voucherAmount));
            rec.put("vouchers", added(list(rec, "vouchers"), vouchers.get(0)));
        } else {
            rec.put("creditRefund", obj("description", "Refund", "amount", dec(map(quote, "creditRefund"), "total")));
        }
        hold(rec, -1);
        rec.put("status", "CANCELLED");
        return obj("pnrNumber", rec.get("pnrNumber"), "cancelCode", "X" + newCode("0123456789", 7), "vouchers", vouchers);
    }

    /**
     * Releases a hold that was never paid.
     */
    private Map<String, Object> release(Map<String, Object> req) {
        Map<String, Object> rec = reservation(str(req, "pnrNumber"));
        if (!"HELD".equals(rec.get("status"))) {
            throw error("PNR_PAID", "Reservation " + rec.get("pnrNumber") + " is paid; cancel it from My Trips.");
        }
        if (str(req, "email") != null && !hasEmail(rec, str(req, "email"))) {
            throw error("SEC_VERIFY", "The e-mail address does not match reservation " + rec.get("pnrNumber") + ".");
        }
        hold(rec, -1);
        reservations.remove(str(rec, "pnrNumber"));
        return obj("pnrNumber", rec.get("pnrNumber"));
    }

    // ---- train status and wallet

    private Map<String, Object> trainStatus(Map<String, Object> req) {
        String when = String.valueOf(str(req, "dateTime"));
        LocalDateTime asked = parse(when);
        boolean anyTime = when.length() <= 10;
        String origin = str(station(str(req, "origin")), "stationCode");
        String destination = str(req, "destination") == null ? null : str(station(str(req, "destination")), "stationCode");
        List<Object> journeys = new ArrayList<Object>();
        for (Map<String, Object> train : trains) {
            int from = codes(train).indexOf(origin);
            int to = destination == null ? from : codes(train).indexOf(destination);
            boolean match = str(req, "trainNumber") != null ? str(train, "number").equals(str(req, "trainNumber"))
                : from >= 0 && to > from
                    && (anyTime || !asked.toLocalTime().isAfter(time(train, "A".equals(str(req, "type")) ? to : from)));
            if (!match) {
                continue;
            }
            if (from < 0) {
                throw error("NOT_A_STOP", "Train " + str(train, "number") + " does not stop at " + origin + ".");
            }
            List<Object> segments = new ArrayList<Object>();
            for (int stop = 0; stop + 1 < codes(train).size(); stop++) {
                Map<String, Object> segment = segment(train, stop, stop + 1, asked.toLocalDate());
                LocalDateTime now = LocalDateTime.now();
                segment.put("statusText", now.isBefore(at(segment, "departureDate")) ? "On time"
                    : now.isBefore(at(segment, "arrivalDate")) ? "Departed " + time(train, stop).format(TIME)
                        : "Arrived " + time(train, stop + 1).format(TIME));
                segment.put("terminal", stop == 0 || stop + 2 == codes(train).size());
                segments.add(segment);
            }
            journeys.add(obj("loop", false, "segments", segments));
        }
        if (journeys.isEmpty() && str(req, "trainNumber") != null) {
            train(str(req, "trainNumber"));
        }
        if (journeys.isEmpty()) {
            throw error("NO_TRAINS", "No trains run from " + origin + " to " + destination + " on " + asked.toLocalDate()
                + (anyTime ? "" : " after " + asked.toLocalTime().format(TIME)) + ".");
        }
        return obj("journeys", journeys);
    }

    private Map<String, Object> walletTicket(Map<String, Object> req) {
        Map<String, Object> rec = verified(req);
        for (Map<String, Object> journey : maps(rec, "journeys")) {
            for (Map<String, Object> segment : maps(journey, "segments")) {
                if (str(segment, "originCode").equals(str(req, "origin")) && str(segment, "destinationCode").equals(str(req, "destination"))) {
                    return obj("ticketId", (rec.get("pnrNumber") + "-" + str(segment, "trainNumber") + "-" + str(req, "origin") + "-"
                        + str(req, "destination")).toLowerCase());
                }
            }
        }
        throw error("NO_RIDE", "Reservation " + rec.get("pnrNumber") + " has no ride from " + str(req, "origin") + " to "
            + str(req, "destination") + ".");
    }

    /**
     * True when a dotted version number is below another; texts without digits (e.g. "DEV") are
     * never older.
     */
    static boolean older(String version, String minimum) {
        String[] mine = version.replaceAll("[^\\d.]", "").split("\\.");
        String[] min = String.valueOf(minimum).split("\\.");
        for (int i = 0; minimum != null && !mine[0].isEmpty() && i < min.length; i++) {
            int a = i < mine.length && !mine[i].isEmpty() ? Integer.parseInt(mine[i]) : 0;
            int b = Integer.parseInt(min[i]);
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
