package com.valredor.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valredor.rider.model.WalletTicket;

/**
 * Samsung Wallet's answer to a ticket download. The wallet is asked again whether it now holds the
 * current ticket, and TicketCheckReceiver updates the menu from its answer.
 */
public class DownloadResultReceiver extends BroadcastReceiver {
    private final SamsungWalletActivity activity;

    public DownloadResultReceiver(SamsungWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WalletTicket ticket = activity.currentTicket == null ? null
                : (WalletTicket) activity.ticketResponses.get(activity.currentTicket);
        if (ticket != null) {
            Intent check = new Intent("com.sec.android.wallet.action.CHECK_TICKET");
            check.putExtra("TICKET_ID", ticket.getTicketId());
            check.putExtra("BOUNCE_ID", activity.currentTicket);
            check.putExtra("RESULT_ACTION", "com.valredor.rider.SamsungHasTicketResult");
            activity.sendBroadcast(check);
        }
    }
}
