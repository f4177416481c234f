/*
 * Shows one reservation. It gets the reservation number from a Reservation handed over by the
 * caller, from an external bundle or from a plain extra. It then either replays a reservation it
 * already has or asks the lookup service for one. Replies arrive through handleBroadcast, which
 * checks them against the email or phone given, fills the tabbed pager and route header, and
 * stores the result in the reservation field. Most menu and button handlers read that field, so
 * they depend on a successful lookup having stored it first.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.Station;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.valredor.rider.service.MyTripsService;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.util.DateFormatter;
import com.valredor.rider.util.StationFormatter;
import com.viewpagerindicator.TabPageIndicator;

public class TripDetailsActivity extends BaseActivity {
    /**
     * Null until a lookup reply passes every check in handleBroadcast, or until a news reply
     * replaces it. While it is null, onCreateOptionsMenu leaves calendar, share and cancel as the
     * menu resource defines them.
     */
    Reservation reservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pnrNumber;
        // A Reservation handed over by the caller wins. Otherwise the number comes from
        // buildExternalBundle when that yields a bundle, else from the plain "pnrNumber" extra,
        // and it may end up null.
        Object response = Valredor.getResponse(getIntent());

        if (response instanceof Reservation){
            pnrNumber = ((Reservation)response).pnrNumber;
        } else {
            Bundle bundle = buildExternalBundle(getIntent());
            if (bundle != null){
                pnrNumber = bundle.getString("pnrNumber");
            }
            else {
                pnrNumber = getIntent().getStringExtra("pnrNumber");
            }
        }

        if (pnrNumber != null) {
            // The third title spaces out the characters. Replacing the empty string inserts a
            // space before, between and after every character, and trim drops the outer two, so
            // "AB12CD" becomes "A B 1 2 C D".
            setTitleLines(
                    getString(R.string.trip_details_title),
                    "Reservation #" + pnrNumber,
                    "Reservation " + pnrNumber.replace("", " ").trim());
        } else {
            setTitle(R.string.trip_details_title);
        }

        // A reservation already in hand is not fetched again. It is wrapped in a response intent
        // carrying this screen's request id, so matchesRequest in handleBroadcast accepts it, and
        // it is processed exactly like a service reply.
        if (response instanceof Reservation){
            ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupReservationResponse");
            intent.copyRequestId(getIntent());
            Valredor.storeResponse(intent, response);
            handleBroadcast(this, intent);
        } else {
            lookupReservation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("fromActivity")) {
                    int activityId = extras.getInt("fromActivity");

                    // Up goes home with goHome(true) from trip lookup or home. From my trips it
                    // goes home and reopens the trip list sliding in from the left. Any other id
                    // does nothing but still counts as handled.
                    switch (activityId) {
                        case R.id.trip_lookup_activity:
                        case R.id.home_activity:
                            goHome(true);
                            break;
                        case R.id.mytrips_activity:
                            goHome(false);
                            startActivity(new Intent("com.valredor.rider.ShowMyTrips"));
                            overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
                            break;
                    }

                    handled = true;
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void lookupReservation() {
        // The loading layout stays until a broadcast reply replaces it with trip_details or a
        // dialog appears.
        setContentView(R.layout.loading_view);

        Intent intent = getIntent();
        Bundle extras = buildExternalBundle(intent);
        // With an external bundle this screen does no lookup itself. A number of six characters
        // after trim relaunches ShowTripDetails with those extras and the same request id, and
        // this instance finishes. Any other number shows an error dialog.
        if (extras != null) {
            String pnrNumber = extras.getString("pnrNumber");
            if (pnrNumber != null
                    && pnrNumber.trim().length() == 6) {

                goHome(false);
                ValredorIntent newIntent = new ValredorIntent("com.valredor.rider.ShowTripDetails");
                newIntent.putExtras(extras);
                newIntent.copyRequestId(getIntent());
                startActivity(newIntent);
                finish();
            } else {
                Valredor.showResourceDialog(this, R.string.error_title, R.string.not_valid_pnr, true);
            }
        } else {
            // The LookupReservation service gets every extra of the launching intent plus the
            // request id, so its reply passes the matchesRequest check.
            ValredorIntent serviceIntent = new ValredorIntent("com.valredor.rider.LookupReservation");
            serviceIntent.putExtra("methodOfRequest", "Trip Details");
            serviceIntent.putExtras(intent.getExtras());
            serviceIntent.copyRequestId(intent);
            startService(serviceIntent);
        }
    }

    public void togglePriceBreakdown(View view) {
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        // A reply to some other request id is dropped, so it cannot repaint this screen.
        if (!ValredorIntent.matchesRequest(getIntent(),intent)) {
            Valredor.logger.debug("Not from original intent, ignoring");
            return;
        }
        // On failure the user goes back to the lookup form with the number and email prefilled. An
        // empty failure string is still added when there is no error, and TripLookupActivity then
        // shows its generic lookup error instead of a server message.
        if (intent.getAction().equals("com.valredor.rider.LookupReservationFailed")) {
            Intent lookupIntent = new Intent("com.valredor.rider.ShowTripLookup");
            lookupIntent.putExtra("pnrNumber", getIntent().getStringExtra("pnrNumber"));
            lookupIntent.putExtra("email", getIntent().getStringExtra("email"));
            if (intent.hasExtra("error")) {
                lookupIntent.putExtra("reservationLookupFailure", intent.getStringExtra("error"));
            } else {
                lookupIntent.putExtra("reservationLookupFailure", "");
            }
            if (intent.hasExtra("errorCode")) {
                lookupIntent.putExtra("errorCode", intent.getStringExtra("errorCode"));
            }

            goHome(false);
            launch(lookupIntent, false);
        } else if (intent.getAction().equals("com.valredor.rider.LookupReservationResponse") || intent.getAction().equals("com.valredor.rider.LookupReservationLegacyResponse")){
            // When requireData gives null, nothing further happens.
            Reservation res = (Reservation) requireData(intent);
            boolean valid = true;
            if (res != null) {
                Valredor.logger.debug("Setting reservation: " + reservation);

                // Ownership check: the email is compared when one was given, otherwise the "phone"
                // extra. With neither, valid stays true and the reservation is accepted.
                if (getIntent().hasExtra("email")) {
                    String email = getIntent().getStringExtra("email");
                    valid = res.matchesEmail(email);
                } else if (getIntent().hasExtra("phone")) {
                    String phone = getIntent().getStringExtra("phone");
                    valid = res.matchesPhone(phone);
                }

                // A reservation with no e-ticket or no journeys is rejected before the ownership
                // check, so it gets the no-journeys message even if the email also mismatches. In
                // debug mode each rejected number goes on MyTripsService's auto-ignore list.
                if ((res.eTicket == null) || res.journeys.size() == 0){
                    Valredor.showResourceDialog(this, R.string.reservation_mismatch_error_title, R.string.reservation_no_journeys, true);
                    if (Valredor.debugMode) {
                        MyTripsService.addToAutoIgnoreList(res.pnrNumber);
                    }
                } else if (!valid) {
                    Valredor.showResourceDialog(this, R.string.reservation_mismatch_error_title, R.string.reservation_mismatch_error_message, true);
                    if (Valredor.debugMode) {
                        MyTripsService.addToAutoIgnoreList(res.pnrNumber);
                    }
                } else {
                    reservation = res;
                    // News is requested under the same request id. Its reply lands in the news
                    // branch below and replaces the field.
                    if (!reservation.isNewsLoaded()) {
                        ValredorIntent lookupNewsIntent = new ValredorIntent("com.valredor.rider.LookupReservationNews");
                        lookupNewsIntent.copyRequestId(getIntent());
                        Valredor.storeResponse(lookupNewsIntent, reservation);
                        startService(lookupNewsIntent);
                    }

                    setContentView(R.layout.trip_details);

                    final ViewPager pager = (ViewPager) findViewById(R.id.tabs_pager);
                    pager.setAdapter(new ReservationPagerAdapter(getSupportFragmentManager(), reservation));

                    final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabs_indicator);
                    indicator.setViewPager(pager);
                    // The page-change listener is attached only for reservations with live status.
                    if (reservation.hasLiveStatus()) {
                        indicator.setOnPageChangeListener(new TabChangeListener(this));
                    }

                    findViewById(R.id.status_progress).setVisibility(View.GONE);

                    // The header shows the departure date and the departure and arrival stations.
                    // The same facts are joined into one content description for the whole header,
                    // read as "Reservation departing <date> from <station> to <station>".
                    Station fromStation = reservation.getDepartureStation(this);
                    Station toStation = reservation.getArrivalStation(this);

                    FormHelper view = getFormView();

                    StringBuilder description = new StringBuilder();
                    view.setText(R.id.route_title, DateFormatter.format(reservation.getDepartureDate(), false));
                    view.setText(R.id.route_header_from_city, fromStation.getCity().toString());
                    view.setText(R.id.route_header_from_station, fromStation.name);
                    view.setText(R.id.route_header_to_city, toStation.getCity().toString());
                    view.setText(R.id.route_header_to_station, toStation.name);

                    description.append("Reservation departing ")
                            .append(DateFormatter.format(reservation.getDepartureDate(), false))
                            .append(" from ")
                            .append(StationFormatter.format(fromStation))
                            .append(" to ")
                            .append(StationFormatter.format(toStation));
                    String content = description.toString();
                    view.findView(R.id.route_header).setContentDescription(content);

                    // Rebuilds the menu so onCreateOptionsMenu sees the stored reservation.
                    invalidateOptionsMenu();
                }
            }
        } else if (intent.getAction().equals("com.valredor.rider.LookupReservationNewsResponse")){
            // A reply without a reservation keeps the one already shown.
            Reservation news = (Reservation) requireData(intent);
            if (news != null) {
                reservation = news;
            }
        }
    }

    @Override
    protected final String[] getBroadcastActions() {
        // Lists the four actions that the branches of handleBroadcast recognise.
        return new String[] { "com.valredor.rider.LookupReservationResponse", "com.valredor.rider.LookupReservationLegacyResponse", "com.valredor.rider.LookupReservationFailed", "com.valredor.rider.LookupReservationNewsResponse" };
    }

    /**
     * The tapped view's tag holds the string passed on for the accommodation details.
     */
    @Override
    public void showAccommodationDetails(View view) {
        Valredor.showAccommodationDetails(this, (String) view.getTag());
    }

    public void showDelayNotificationText(View view) {
        Valredor.showHtmlDialog(
                this,
                getString(R.string.notification_help_title),
                getString(R.string.notification_help_body));
    }

    public void viewETicket(View view) {

        // Opens the e-ticket only when one exists and reports itself available; otherwise the tap
        // is ignored. The launching extras travel with the reservation.
        if ( (reservation.eTicket != null) && reservation.eTicket.isAvailable()){
            ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowETicket");
            intent.putExtras(getIntent().getExtras());
            Valredor.storeResponse(intent, reservation);
            startActivity(intent);
        }
    }

    public void upgradeTrip(View view) {
        // Only selected journeys are searched, in order. The first upgradable segment found is
        // upgraded and the search stops; with none, nothing happens.
        for (Journey j: reservation.journeys){
            if (!j.selected){
                continue;
            }
            for (Segment s: j.segments){
                if (s.isUpgradable()){
                    upgradeSegment(s);
                    return;
                }
            }
        }
    }

    /**
     * The view is not used, which lets the menu variant below pass null.
     */
    public void onCancel(View view){
        ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowCancelTrip");
        Valredor.storeResponse(intent, reservation);
        startActivity(intent);

    }

    public void onCancel(MenuItem item){
        onCancel((View) null);
    }

    public void onShare(MenuItem item) {
        if (reservation != null) {
            // The text is "RES# " and the number, then a blank line and the departure journey,
            // then the return journey on the next line when there is one. The subject comes from
            // the departure journey.
            StringBuilder buffer = new StringBuilder("RES# " + reservation.pnrNumber);
            Journey depart = reservation.getDepartureJourney();
            buffer.append("\n\n").append(depart.getShareText(this));

            Journey arrive = reservation.getReturnJourney();
            if (arrive != null) {
                buffer.append("\n").append(arrive.getShareText(this));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, depart.getShareSubject(this));
            intent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
        }
    }

    public void onSearch(MenuItem item) {
        goHome(false);
        ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowTripLookup");
        launch(intent, false);
    }

    public void onDirections(MenuItem item) {
    }

    public void onAddToCalendar(MenuItem item) {
        if (reservation != null){
            ValredorIntent calendarIntent = new ValredorIntent("com.valredor.rider.ShowAddToCalendar");
            Valredor.storeResponse(calendarIntent, reservation);
            startActivity(calendarIntent);
        }
    }
    /**
     * The view's tag must hold the Journey to change. A new itinerary is built from this
     * reservation with that journey marked, and then the modify-search screen opens.
     */
    public void changeJourney(View view){
        Intent intent = new ValredorIntent("com.valredor.rider.ShowModifySearch");
        Journey journey = (Journey) view.getTag();
        Valredor.createItinerary(reservation).setJourneyToChange(journey);
        startActivity(intent);
    }
    /**
     * Expects the Segment to upgrade in the view's tag.
     */
    public void upgradeSegment(View view){
        Segment segment = (Segment) view.getTag();
        upgradeSegment(segment);
    }

    /**
     * The itinerary is built from the reservation with this segment marked. LegReturn tells
     * TripOptionsActivity whether to show that itinerary's return or departure journey.
     */
    public void upgradeSegment(Segment segment){
        Valredor.createItinerary(reservation).setSegmentToUpgrade(segment);
        Intent intent = new ValredorIntent("com.valredor.rider.ShowTripOptions");
        intent.putExtra("LegReturn", segment.getJourney().isReturn);
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.trip_details, menu);

        // Once a reservation is stored, calendar and share are forced visible. Cancel shows only
        // for a cancellable reservation that is not already cancelled.
        if (reservation != null) {
            MenuItem calendar = menu.findItem(R.id.menu_calendar);
            MenuItem share = menu.findItem(R.id.menu_share);

            calendar.setVisible(true);
            share.setVisible(true);

            MenuItem cancel = menu.findItem(R.id.menu_cancel);
            cancel.setVisible(reservation.info.cancellable && !reservation.isCancelled());
        }
        return true;
    }

    public void showFaq(View view) {
        ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowFAQ");
        intent.putExtra("faqCodes", reservation.getFaqCodes());
        startActivity(intent);
    }
}
