package com.valredor.rider;

import java.util.ArrayList;
import java.util.List;

/**
 * A held reservation to release, queued by Valredor.queueCancel under its reservation id and sent
 * by CancelReservationService.
 */
public class CancelRequest {
    /**
     * The reservation number (PNR); the queue key.
     */
    public String reservationId;

    /**
     * E-mail address the reservation was made with.
     */
    public String userName;

    public String password;

    /**
     * Phone numbers of the reservation; the itinerary gives none, so an empty list is sent.
     */
    public List<String> phones = new ArrayList<String>();

    /**
     * How often the request has been sent; queueCancel gives up once it exceeds 3.
     */
    public int attempts;
}
