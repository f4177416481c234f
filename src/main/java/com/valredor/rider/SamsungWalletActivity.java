/*
 * Adds wallet-app ticket actions to reservation screens, tracking one service reply per
 * origin-destination pair and offering install, download or view items in the options menu.
 * lookupWalletTicket asks a background service for the wallet ticket. The reply, handled in
 * handleBroadcast, is stored in ticketResponses, and a CHECK_TICKET broadcast asks the wallet app
 * whether it already holds that ticket, with results arriving at the receivers registered in
 * onCreate. Subclasses call setCurrentTicket to pick which entry the menu reflects. Receivers are
 * registered only when the wallet package is installed, and onDestroy unregisters them under the
 * same flag.
 */
package com.valredor.rider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.util.AnalyticsHelper;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.valredor.rider.model.WalletTicket;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public abstract class SamsungWalletActivity extends BaseActivity {
    
    /**
     * Keyed by origin->destination, for example ABC->XYZ; a null value marks a lookup that has
     * been sent, and a WalletTicket is the service reply.
     */
    HashMap ticketResponses;
    private boolean receiversRegistered;
    private DownloadResultReceiver myDownloadReceiver;
    private TicketCheckReceiver myCheckReceiver;
    private boolean walletAvailable;
    private Reservation reservation;
    /**
     * Key into ticketResponses set by subclasses; it matches an entry only when it uses the same
     * origin->destination form built in lookupWalletTicket.
     */
    String currentTicket;
    
    public SamsungWalletActivity () {
        super ();
        walletAvailable = false;
        receiversRegistered = false;
        ticketResponses = new HashMap ();
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        
        // receiversRegistered records whether registration happened, so onDestroy never
        // unregisters receivers that were never registered.
        if (isPackageInstalled ("com.sec.android.wallet")) {
            // If the Samsung Wallet package is installed, then register
            // receivers for the download action and the check ticket action.
            myDownloadReceiver = new DownloadResultReceiver (
                this);
            registerReceiver (myDownloadReceiver, new IntentFilter (
                "com.valredor.rider.SamsungDownloadResult"));
            
            myCheckReceiver = new TicketCheckReceiver (
                this);
            registerReceiver (myCheckReceiver, new IntentFilter (
                "com.valredor.rider.SamsungHasTicketResult"));
            receiversRegistered = true;
        }
    }
    
    @Override
    protected void onDestroy () {
        super.onDestroy ();
        if (receiversRegistered) {
            unregisterReceiver (myDownloadReceiver);
            unregisterReceiver (myCheckReceiver);
        }
    }
    
    protected final void setCurrentTicket (String segmentId) {
        Valredor.logger.debug ("Setting current ticket: " + segmentId);
        currentTicket = segmentId;
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        
        Valredor.logger.debug ("Creating menu for segment " + currentTicket);
        getSupportMenuInflater ().inflate (R.menu.eticket, menu);
        
        // At most one optional item is made visible: install when the wallet is missing but the
        // app store is present, otherwise view or download once the reply for currentTicket is
        // checked; a pending or absent reply shows none.
        if (!isPackageInstalled ("com.sec.android.wallet")
            && isPackageInstalled ("com.sec.android.app.samsungapps")) {
            menu.findItem (R.id.menu_samsung_install_wallet).setVisible (true);
        } else if (currentTicket != null) {
            WalletTicket wt = (WalletTicket) ticketResponses.get (currentTicket);
            Valredor.logger.debug ("Samsung Ticket: " + wt);
            if ((wt != null) && (wt.isChecked ())) {
                if (wt.hasTicket ()) {
                    Valredor.logger.debug ("Has ticket, showing view");
                    menu.findItem (R.id.menu_samsung_view_ticket)
                        .setVisible (true);
                } else {
                    Valredor.logger.debug ("No ticket showing download");
                    menu.findItem (R.id.menu_samsung_download_ticket)
                        .setVisible (true);
                }
            } else if (currentTicket != null) {
                Valredor.logger.debug ("No response from Samsung Wallet yet for " + currentTicket);
            }
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu (menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = false;
        
        Valredor.logger.debug ("Current Ticket: " + currentTicket);
        
        // The base class gets the first chance, and the wallet items are considered only when it
        // returns false.
        if (super.onOptionsItemSelected (item)) {
            result = true;
        } else {
            
            switch (item.getItemId ()) {
            case R.id.menu_samsung_install_wallet:
                result = true;
                startActivity (new Intent (Intent.ACTION_VIEW,
                    Uri
                        .parse ("http://www.samsungapps.com/appquery/appDetail.as?appId=com.sec.android.wallet")));
                break;
            
            case R.id.menu_samsung_download_ticket:
                result = true;
                if (currentTicket != null) {
                    WalletTicket wt = (WalletTicket) ticketResponses.get (currentTicket);
                    if (wt != null) {
                        // Launches the wallet's external download screen for the looked-up ticket
                        // id, with BOUNCE_ID set to the current time in milliseconds and results
                        // sent on the download-result action registered in onCreate.
                        String ticketId = wt.getTicketId ();
                        Intent intent = new Intent ();
                        intent
                            .setComponent (new ComponentName (
                                "com.sec.android.wallet",
                                "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));
                        intent.putExtra ("TICKET_ID", ticketId);
                        intent
                            .putExtra ("BOUNCE_ID", "" + System.currentTimeMillis ());
                        intent.putExtra ("RESULT_ACTION",
                            "com.valredor.rider.SamsungDownloadResult");
                        startActivity (intent);
                    }
                }
                break;
            
            case R.id.menu_samsung_view_ticket:
            {
                result = true;
                if (currentTicket != null) {
                    WalletTicket wt = (WalletTicket) ticketResponses.get (currentTicket);

                    if (wt != null) {
                        String ticketId = wt.getTicketId ();
                        
                        // An analytics event is sent only after lookupWalletTicket has stored a
                        // reservation, with the reservation fields added by AnalyticsHelper.
                        if (reservation != null) {
                            EasyTracker tracker =
                                EasyTracker
                                    .getInstance (this);
                            MapBuilder builder =
                                MapBuilder.createEvent ("SamsungWallet",
                                    "viewTicket",
                                    null,
                                    null);
                            
                            AnalyticsHelper.addReservationData (builder, reservation);
                            tracker.send (builder.build ());
                        }
                        
                        Intent intent = new Intent ();
                        intent
                            .setComponent (new ComponentName (
                                "com.sec.android.wallet",
                                "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));
                        intent.putExtra ("TICKET_ID", ticketId);
                        intent.putExtra ("BOUNCE_ID", ""
                            + System.currentTimeMillis ());
                        intent.putExtra ("RESULT_ACTION",
                            "com.valredor.rider.SamsungViewResult");
                        startActivity (intent);
                    }
                }
                
                break;
            }
            
            default:
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Origin ABC and destination XYZ give the key ABC->XYZ. Cancelled or departed segments are
     * skipped, and a key that is already present, pending or answered, is not looked up again.
     */
    protected final void lookupWalletTicket (Reservation reservation, Segment ticket) {
        String ticketId = ticket.originCode + "->" + ticket.destinationCode;
        this.reservation = reservation;
        
        if (!ticket.isCancelled () && !ticket.isDeparted ()) {
            boolean hasTicket = ticketResponses.containsKey (ticketId);
            if (!hasTicket) {
                // The null placeholder marks the request as sent, so repeat calls for the same
                // segment start no second service request before the reply arrives.
                ticketResponses.put (ticketId, null);
                
                ValredorIntent intent = new ValredorIntent (
                    "com.valredor.rider.LookupWalletTicket");
                intent.copyRequestId (getIntent ());
                
                // The extras are written back with putExtras so the reservation and segment fields
                // travel with the intent.
                Bundle extras = intent.getExtras ();
                extras.putString ("pnrNumber", reservation.pnrNumber);
                extras.putString ("pnrCreationDate", reservation.pnrCreationDate);
                extras.putString ("email", reservation.getEmail ());
                extras.putString ("origin", ticket.originCode);
                extras.putString ("destination", ticket.destinationCode);
                
                intent.putExtras (extras);
                startService (intent);
            }
        }
        
    }
    
    @Override
    protected void handleBroadcast(Context context, Intent i) {
        // A failed lookup only logs, and its null placeholder stays in ticketResponses, so
        // lookupWalletTicket does not request that segment again.
        if ("com.valredor.rider.LookupWalletTicketFailed".equals (i.getAction ())) {
            Valredor.logger.debug ("Failed to lookup ticket in Samsung Wallet.");
        } else if ("com.valredor.rider.LookupWalletTicketResponse".equals (i.getAction ())) {
            WalletTicket response = (WalletTicket) Valredor.getResponse (i);
            
            if (response != null) {
                // The reply replaces the placeholder under the same origin->destination key, and
                // the CHECK_TICKET broadcast carries that key as BOUNCE_ID, with results sent on
                // the has-ticket action registered in onCreate.
                String ticketId = response.getOrigin () + "->" + response.getDestination ();
                ticketResponses.put (ticketId, response);
                
                String walletTicketId = response.getTicketId ();
                
                Intent intent = new Intent ();
                intent
                    .setAction ("com.sec.android.wallet.action.CHECK_TICKET");
                intent.putExtra ("TICKET_ID", walletTicketId);
                intent.putExtra ("BOUNCE_ID", ticketId);
                intent.putExtra ("RESULT_ACTION",
                    "com.valredor.rider.SamsungHasTicketResult");
                sendBroadcast (intent);
            }
        }
    }
    
    /**
     * Counts a package as installed unless the package manager throws NameNotFoundException for
     * it.
     */
    private boolean isPackageInstalled (String packagename) {
        boolean found = true;
        try {
            getPackageManager ().getApplicationInfo (packagename,
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
    
    protected final boolean isSamsungWalletInstalled () {
        return isPackageInstalled ("com.sec.android.wallet");
    }
}
