package com.valredor.rider.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.valredor.rider.db.Station;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * A reservation as the server returns it (RetrieveReservationV3, RetrieveReservation,
 * PayReservation, ChangeReservationV3) and as the user store caches it.
 *
 * JSON keys read: pnrNumber, pnrCreationDate (yyyy-MM-dd'T'HH:mm:ss), cancelled (boolean: the
 * customer cancelled it), emails, phones, faqCodes (string arrays), eTicket {"ticketId"}
 * (absent for paper tickets), info {"cancellable"}, details {"changeable"}, fareSummary
 * {"total"}, total {"amount"}, creditRefund and voucherRefund {"amount"} (what a change refunded,
 * else absent), journeys [Journey] (the return one has isReturn), passengers [Passenger], cards
 * [CardInfo] (the first one paid), vouchers [Voucher].
 */
public class Reservation implements Serializable {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public String pnrNumber;
    public String pnrCreationDate;
    /** null for paper tickets */
    public WalletTicket eTicket;
    public Booking info;
    public Booking details;
    public Booking fareSummary;
    public FareItem total;
    public FareItem creditRefund;
    public FareItem voucherRefund;
    public List<Journey> journeys = new ArrayList<Journey>();
    /** the segments of every journey, in order */
    public List<Segment> segments = new ArrayList<Segment>();
    public List<Passenger> passengers = new ArrayList<Passenger>();
    public List<CardInfo> cards = new ArrayList<CardInfo>();
    public List<Voucher> vouchers = new ArrayList<Voucher>();
    private List<String> emails;
    private String[] phones;
    private String[] faqCodes;
    private boolean cancelled;
    /** the answer as received: cached and passed on as is */
    private String json;

    public Reservation(JsonPayload json) {
        this.json = json.toString();
        pnrNumber = json.getString("pnrNumber");
        pnrCreationDate = json.getString("pnrCreationDate");
        cancelled = json.getBoolean("cancelled", false);
        emails = json.getList("emails");
        phones = json.getStringArray("phones");
        faqCodes = json.getStringArray("faqCodes");
        JsonPayload item = json.getJsonObject("eTicket");
        eTicket = item == null ? null : new WalletTicket(item, null, null);
        info = block(json, "info");
        details = block(json, "details");
        fareSummary = block(json, "fareSummary");
        total = line(json, "total");
        creditRefund = line(json, "creditRefund");
        voucherRefund = line(json, "voucherRefund");
        for (JsonPayload journey : json.getJsonArray("journeys")) {
            journeys.add(new Journey(journey));
        }
        for (Journey journey : journeys) {
            segments.addAll(journey.segments);
        }
        for (JsonPayload passenger : json.getJsonArray("passengers")) {
            passengers.add(new Passenger(passenger));
        }
        for (JsonPayload card : json.getJsonArray("cards")) {
            cards.add(new CardInfo(card));
        }
        for (JsonPayload voucher : json.getJsonArray("vouchers")) {
            vouchers.add(new Voucher(voucher));
        }
    }

    /**
     * The object under key; an absent one allows nothing and holds nothing.
     */
    private static Booking block(JsonPayload json, String key) {
        JsonPayload item = json.getJsonObject(key);
        return new Booking(item == null ? new JsonPayload() : item);
    }

    private static FareItem line(JsonPayload json, String key) {
        JsonPayload item = json.getJsonObject(key);
        return item == null ? null : new FareItem(item);
    }

    /**
     * The reservation as received, e.g. to rebuild it from a dialog's arguments.
     */
    public JsonPayload toJson() {
        return new JsonPayload(json);
    }

    public boolean isETicket() {
        return eTicket != null;
    }

    /**
     * Cancelled by the customer, or every journey cancelled.
     */
    public boolean isCancelled() {
        if (cancelled) {
            return true;
        }
        for (Journey journey : journeys) {
            if (!journey.isFullyCanceled()) {
                return false;
            }
        }
        return !journeys.isEmpty();
    }

    /**
     * True when the address is one of the reservation's, whatever its case or surrounding blanks.
     */
    public boolean matchesEmail(String email) {
        for (String known : emails) {
            if (email != null && known != null && known.trim().equalsIgnoreCase(email.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the number has the digits of one of the reservation's, e.g. "(555) 555-0123"
     * matches "5555550123" and "1-555-555-0123".
     */
    public boolean matchesPhone(String phone) {
        String wanted = digits(phone);
        for (int i = 0; phones != null && i < phones.length; i++) {
            if (wanted.length() > 0 && wanted.equals(digits(phones[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The digits of a number, without the country code 1 of an 11-digit one.
     */
    private static String digits(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.charAt(0) == '1' ? digits.substring(1) : digits;
    }

    /**
     * Trains are followed live from a day before they leave until they arrive: true while a ride
     * of a reservation still standing is in that window.
     */
    public boolean hasLiveStatus() {
        if (isCancelled()) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (Segment segment : segments) {
            if (!segment.isCancelled() && segment.departureDate != null && segment.arrivalDate != null
                && segment.departureDate.getTime() - DAY < now && now < segment.arrivalDate.getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once every ride with a service alert has it loaded.
     */
    public boolean isNewsLoaded() {
        for (Segment segment : segments) {
            if (segment.newsId != null && segment.alert == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A ride not yet left can still be upgraded, and the reservation stands.
     */
    public boolean allowsUpgrade() {
        if (isCancelled()) {
            return false;
        }
        for (Segment segment : segments) {
            if (segment.isUpgradable() && !segment.isDeparted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The outbound journey: the first one that is not the return.
     */
    public Journey getDepartureJourney() {
        for (Journey journey : journeys) {
            if (!journey.isReturn) {
                return journey;
            }
        }
        return journeys.isEmpty() ? null : journeys.get(0);
    }

    /**
     * The return journey of a round trip, or null.
     */
    public Journey getReturnJourney() {
        for (Journey journey : journeys) {
            if (journey.isReturn) {
                return journey;
            }
        }
        return null;
    }

    public Date getDepartureDate() {
        Journey journey = getDepartureJourney();
        return journey == null ? null : journey.getDepartureDate();
    }

    /**
     * Where the outbound journey starts, from the station provider.
     */
    public Station getDepartureStation(Context context) {
        return getDepartureJourney().getFirstSegment().getOriginStation(context);
    }

    /**
     * Where the outbound journey ends, from the station provider.
     */
    public Station getArrivalStation(Context context) {
        return getDepartureJourney().getLastSegment().getDestinationStation(context);
    }

    /**
     * The first address, where confirmations go; null without one.
     */
    public String getEmail() {
        return emails.isEmpty() ? null : emails.get(0);
    }

    public List<String> getEmailRecipients() {
        return emails;
    }

    public String[] getPhones() {
        return phones;
    }

    public String[] getFaqCodes() {
        return faqCodes;
    }

    /**
     * The card paid with, or null.
     */
    public CardInfo getPaymentCard() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * e.g. "Visa ending in 1111"; null without a card.
     */
    public String getCardDescription() {
        CardInfo card = getPaymentCard();
        return card == null ? null : card.getCardLabel();
    }

    /**
     * What was bought, one entry per journey, e.g. "NYP-WAS 171".
     */
    public List<String> getPurchaseItems() {
        List<String> items = new ArrayList<String>();
        for (Journey journey : journeys) {
            items.add(journey.getTrackingLabel());
        }
        return items;
    }

    /**
     * The total in whole currency units, or null when unknown.
     */
    public Long getAnalyticsValue() {
        return total == null || total.amount == null ? null : total.amount.setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * What reports events about this reservation: the reservation itself.
     */
    public Reservation getTracker() {
        return this;
    }

    /**
     * Sends an analytics event labelled with the journeys and valued at the total.
     */
    public void track(Context context, String category, String action) {
        EasyTracker.getInstance(context).send(MapBuilder.createEvent(category, action,
            TextUtils.join(", ", getPurchaseItems()), getAnalyticsValue()).build());
    }

    /**
     * The eTicket's QR code: the reservation number and the passengers' names, drawn with six
     * pixels a module. Null without an eTicket.
     */
    public Bitmap getQrCode(Context context) {
        if (eTicket == null) {
            return null;
        }
        StringBuilder data = new StringBuilder(pnrNumber);
        for (Passenger passenger : passengers) {
            data.append('|').append(passenger.getFullName());
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(data.toString(), BarcodeFormat.QR_CODE, 0, 0);
            int scale = Math.max(1, Math.round(6 * context.getResources().getDisplayMetrics().density));
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() * scale, matrix.getHeight() * scale, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        canvas.drawRect(x * scale, y * scale, (x + 1) * scale, (y + 1) * scale, paint);
                    }
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
