package com.valredor.rider.model;

import java.io.Serializable;

/**
 * A ticket by its id: the Samsung Wallet ticket of one ride (WalletTicketId answer
 * {"ticketId"}), or the eTicket of a reservation ({"ticketId"}). Whether the wallet holds the
 * ticket is learnt later, from the wallet itself.
 */
public class WalletTicket implements Serializable {
    private String ticketId;
    private String origin;
    private String destination;
    private boolean checked;
    private boolean hasTicket;

    public WalletTicket(JsonPayload json, String origin, String destination) {
        ticketId = json.getString("ticketId");
        this.origin = origin;
        this.destination = destination;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    /**
     * The ticket has an id, so it can be shown.
     */
    public boolean isAvailable() {
        return ticketId != null;
    }

    /**
     * The wallet has answered whether it holds the ticket.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * The wallet holds the ticket; meaningful once checked.
     */
    public boolean hasTicket() {
        return hasTicket;
    }

    /**
     * Records the wallet's answer.
     */
    public void setHasTicket(boolean hasTicket) {
        this.hasTicket = hasTicket;
        checked = true;
    }
}
