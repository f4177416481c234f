package com.valredor.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valredor.rider.model.WalletTicket;

/**
 * Samsung Wallet's answer to "do you hold this ticket?". The bounce id is the segment's
 * "origin->destination" key; the answer decides whether the menu offers to view or to download
 * the ticket.
 */
public class TicketCheckReceiver extends BroadcastReceiver {
    private final SamsungWalletActivity activity;

    public TicketCheckReceiver(SamsungWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WalletTicket ticket = (WalletTicket) activity.ticketResponses.get(intent.getStringExtra("BOUNCE_ID"));
        if (ticket != null) {
            ticket.setHasTicket("TICKET_EXIST".equals(intent.getStringExtra("RESULT_CODE")));
            activity.invalidateOptionsMenu();
        }
    }
}
