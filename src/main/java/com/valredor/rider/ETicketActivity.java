/*
 * Shows a reservation's eTicket and starts from one of three sources. A reservation handed over in
 * the launching intent is used at once. An external launch with a valid PNR is relaunched as
 * ShowETicket. Any other launch asks the LookupReservation service and waits for its broadcast.
 * handleBroadcast stores the reservation and builds a ViewPager with one page per ticket.
 * showTicket keeps the ticket field on the visible page and refreshes the menu. The click handlers
 * then read the ticket and reservation fields, so most of them only work once a response has been
 * shown.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.util.AnalyticsHelper;
import com.valredor.rider.db.Station;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Compartment;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class ETicketActivity extends SamsungWalletActivity
{
	/**
	 * Segment on the visible pager page, set only by showTicket and null until the first response
	 * is shown; onDirections, onAddToCalendar and onCreateOptionsMenu check it for null, while the
	 * other handlers use it directly.
	 */
	private Segment ticket = null;
	/**
	 * Set from every lookup response in handleBroadcast; stays null when requireData yields
	 * nothing.
	 */
	Reservation reservation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleLines("eTicket", "Reservation #" + getIntent().getStringExtra("pnrNumber"), null);
		setContentView(R.layout.loading_view);
		// When the caller has already stored a Reservation on the intent, it is wrapped in a
		// LookupReservationResponse intent and passed straight to handleBroadcast, so it takes the
		// same display path as a service reply, with no network lookup.
		Object obj = Valredor.getResponse(getIntent());
		if (obj instanceof Reservation) {
			ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupReservationResponse");
			Valredor.storeResponse(intent, obj);
			handleBroadcast(this, intent);
		} else {
			// A non-null bundle is handled as an external launch, as the log line says.
			Bundle externalBundle = buildExternalBundle(getIntent());
			if (externalBundle != null) {
				Valredor.logger.debug("External intent, forcing home and triggering new activity");
				String pnrNumber = externalBundle.getString("pnrNumber");
				// Only a PNR that is exactly six characters after trimming is accepted: " ABC123 "
				// passes, while "ABC12" or a missing PNR shows the not-valid dialog and leaves the
				// loading view in place.
				if (pnrNumber != null && pnrNumber.trim().length() == 6) {
					goHome(false);
					ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowETicket");
					intent.putExtras(externalBundle);
					// The relaunch carries the external bundle and this intent's request id; this
					// instance then finishes, so only the new one stays open.
					intent.copyRequestId(getIntent());
					Valredor.logger.debug("Storing: " + externalBundle);
					startActivity(intent);
					finish();
				} else {
					Valredor.logger.debug("Invalid PNR: '" + pnrNumber + "'");
					Valredor.logger.debug(externalBundle.toString());
					Valredor.showResourceDialog(this, R.string.error_title, R.string.not_valid_pnr, true);
				}
			} else {
				Valredor.logger.debug("Looking up reservation: " + getIntent().getExtras());
				// Copies every extra of the launching intent, including pnrNumber, into the
				// service request; the result comes back as one of the actions in
				// getBroadcastActions.
				ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupReservation");
				intent.putExtra("methodOfRequest", "ETicket");
				intent.putExtras(getIntent().getExtras());
				intent.copyRequestId(getIntent());
				startService(intent);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Where the up button leads depends on the fromActivity extra; without that extra,
				// the superclass handles it.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null && bundle.containsKey("fromActivity")) {
					int activityId = bundle.getInt("fromActivity");
					if (activityId == R.id.trip_lookup_activity || activityId == R.id.home_activity) {
						goHome(true);
					} else if (activityId == R.id.mytrips_activity) {
						// Returns to home and then opens My Trips with a slide-from-left
						// animation, so it looks like a step back.
						goHome(false);
						startActivity(new Intent("com.valredor.rider.ShowMyTrips"));
						overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
					}
					// any known origin counts as handled
					return true;
				}
				return super.onOptionsItemSelected(item);
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void dialValredor(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
		// start the call.
		intent.setData(Uri.parse("tel:15555550123"));
		startActivity(intent);
	}
	
	public void onDirections(MenuItem item) {
		if (ticket != null) {
			Station o = ticket.getOriginStation(this);
			Station d = ticket.getDestinationStation(this);
			Valredor.logger.debug("Current Ticket: " + ticket);
			// Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of 40.75 prints
			// as 40.750000; a locale with comma decimals would give 40,750000 and split the
			// coordinate pair in the query.
			String url = String.format(Locale.ENGLISH,
					"http://maps.google.com/maps?dirflg=r&saddr=%f,%f(%s)&daddr=%f,%f(%s)",
					o.latitude, o.longitude, o.name,
					d.latitude, d.longitude, d.name);
			Valredor.logger.debug(url);
			Valredor.logger.debug(Uri.parse(url).toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Points the intent at the Maps app's activity instead of letting the user choose a
			// handler.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
	}
	
	public void onAccommodationsList(View v) {
		// Expands each accommodation into one name per unit, so Roomette x2 plus Bedroom x1 gives
		// [Roomette, Roomette, Bedroom].
		ArrayList<String> rooms = new ArrayList<String>();
		
		for (Accommodation amenity : ticket.accommodations) {
			for (int i = 0; i < amenity.count; i++)
				rooms.add(amenity.name);
		}
		
		// Names pair with compartments by index, so the dialog appears only when the counts match;
		// with three compartments the list above matches, and otherwise both lists are just logged
		// and nothing is shown.
		if (ticket.compartments.size() == rooms.size()) {

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout root = (LinearLayout)inflater.inflate(R.layout.two_line_dialog_root, null);
			for (int i = 0; i < ticket.compartments.size(); i++) {
				String amen = rooms.get(i);
				Compartment comp = ticket.compartments.get(i);
				
				View row = inflater.inflate(R.layout.two_line_dialog_entry, null);
				TextView roomItem = (TextView)row.findViewById(R.id.left_top);
				roomItem.setText(amen);
				View bottomLine = row.findViewById(R.id.left_bottom);
				// The left bottom line is always hidden here; the right column shows Car and Room
				// only when the compartment has them.
				bottomLine.setVisibility(View.GONE);
				
				StringBuilder top = new StringBuilder();
				if (comp.hasCar()) {
					top.append("Car ").append(comp.getCar());
				}
				
				if (top.length() > 0) {
					((TextView)row.findViewById(R.id.right_top)).setText(top.toString());
				} else {
					row.findViewById(R.id.right_top).setVisibility(View.GONE);
				}
				
				if (comp.hasRoom()) {
					((TextView)row.findViewById(R.id.right_bottom)).setText("Room " + comp.getRoom());
				} else {
					row.findViewById(R.id.right_bottom).setVisibility(View.GONE);
				}
				root.addView(row);
			}
			
			Valredor.showInfoDialog(this, "Room Numbers", null, root);
		} else {
			Valredor.logger.debug("Rooms / Compartment count mismatch");
			for (Accommodation amen : ticket.accommodations) {
				Valredor.logger.debug("Room: " + amen.name + " x " + amen.count);
			}
			for (Compartment comp : ticket.compartments) {
				Valredor.logger.debug("Compartment: Car " + comp.getCar() + " / Room " + comp.getRoom());
			}
		}
	}
	
	/**
	 * Requires reservation to be loaded.
	 */
	public void onPassengerList(View v) {
		// Builds one row per passenger: the full name, a loyalty line for rewards members, and a
		// type taken from the base discount.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout root = (LinearLayout)inflater.inflate(R.layout.two_line_dialog_root, null);
		for (Passenger p : reservation.passengers) {
			View row = inflater.inflate(R.layout.two_line_dialog_entry, null);
			TextView topText = (TextView)row.findViewById(R.id.left_top);
			topText.setText(p.getFullName());
			
			if (p.isRewardsMember()) {
				TextView bottomText = (TextView)row.findViewById(R.id.left_bottom);
				bottomText.setText("Loyalty Program Member");
			} else {
				row.findViewById(R.id.left_bottom).setVisibility(View.GONE);
			}
			
			String type = "";
			// Checked in the order adult, child, infant, and the first match wins; a discount that
			// is none of these leaves the type empty, which hides the right top text.
			if (p.getBaseDiscount().isAdult())
				type = "Adult";
			else if (p.getBaseDiscount().isChild())
				type = "Child";
			else if (p.getBaseDiscount().isInfant())
				type = "Infant";
			
			if (type.length() > 0) {
				((TextView)row.findViewById(R.id.right_top)).setText(type);
			} else {
				row.findViewById(R.id.right_top).setVisibility(View.GONE);
			}
			
			row.findViewById(R.id.right_bottom).setVisibility(View.GONE);
			root.addView(row);
		}
		Valredor.showInfoDialog(this, "Passengers", null, root);
	}
	
	/**
	 * Passes all original extras plus the loaded reservation; the two onViewDetails overloads let
	 * a view click and a menu item both reach this method.
	 */
	private void openTripDetails() {
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowTripDetails");
		intent.putExtras(getIntent().getExtras());
		Valredor.storeResponse(intent, reservation);
		startActivity(intent);
	}
	
	public void onViewDetails(View v) {
		openTripDetails();
	}
	
	public void onViewDetails(MenuItem item) {
		openTripDetails();
	}
	
	public void onAddToCalendar(MenuItem item) {
		// Only the ticket is checked, but the whole reservation is passed on to the calendar
		// screen.
		if (ticket != null) {
			ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowAddToCalendar");
			Valredor.storeResponse(intent, reservation);
			startActivity(intent);
		}
	}
	
	public void onSelectOrigin(View v) {
		Intent intent = new ValredorIntent("com.valredor.rider.ShowStationDetails");
		// Uses the station code of the segment on the visible page.
		intent.putExtra("stationCode", ticket.originCode);
		startActivity(intent);
	}
	
	public void onSelectDestination(View v) {
		Intent intent = new ValredorIntent("com.valredor.rider.ShowStationDetails");
		intent.putExtra("stationCode", ticket.destinationCode);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// For a bus segment, directions are shown and the calendar and the three wallet-ticket
		// items are hidden; otherwise directions are hidden, the calendar is shown and the wallet
		// items keep whatever the superclass set. Before any ticket is set, only the trip-details
		// rule below applies.
		if (ticket != null) {
			boolean bus = ticket.isBus();
			
			menu.findItem(R.id.menu_directions).setVisible(bus);
			menu.findItem(R.id.menu_calendar).setVisible(!bus);
			if (bus) {
				menu.findItem(R.id.menu_samsung_download_ticket).setVisible(false);
				menu.findItem(R.id.menu_samsung_install_wallet).setVisible(false);
				menu.findItem(R.id.menu_samsung_view_ticket).setVisible(false);
			}
		}
		// The trip-details menu item appears only on short screens: 480 dp shows it, 640 dp hides
		// it.
		menu.findItem(R.id.menu_trip_details).setVisible(Valredor.screenHeightDp <= 500.0f);
		return true;
	}
	
	void showTicket(TicketPagerAdapter adapter, int pos) {
		Segment segment = adapter.getTicket(pos);
		this.ticket = adapter.getTicket(pos);
		
		if (segment != null) {
			// With origin AAA and destination BBB this passes "AAA->BBB"; invalidateOptionsMenu
			// re-runs onCreateOptionsMenu so the bus and non-bus items match the new page.
			setCurrentTicket(segment.originCode + "->" + segment.destinationCode);
			invalidateOptionsMenu();
		}
	}
	
	@Override
	protected final void handleBroadcast(Context applicationContext, Intent intent) {
		// The superclass sees every broadcast first; this method handles only the lookup failure
		// and the two response actions.
		super.handleBroadcast(applicationContext, intent);
		if ("com.valredor.rider.LookupReservationFailed".equals(intent.getAction())) {
			if (intent.hasExtra("error")) {
				// When the failure carries an error message, that message is shown with its
				// errorCode; otherwise the generic lookup-error strings are used.
				String code = intent.getExtras().getString("errorCode");
				Valredor.showMessageDialog(this, intent.getStringExtra("error"), code, true);
			} else {
				Valredor.showResourceDialog(this, R.string.reservation_lookup_error_title, R.string.reservation_lookup_error_message, true);
			}
		} else if ("com.valredor.rider.LookupReservationResponse".equals(intent.getAction()) ||
					"com.valredor.rider.LookupReservationLegacyResponse".equals(intent.getAction())){
			// A null result leaves the loading view showing.
			reservation = (Reservation) requireData(intent);
			if (reservation != null) {
				if (!reservation.isETicket()) {
					Valredor.showResourceDialog(this, R.string.error_title, R.string.not_eticket_error, true);
				} else {
					if (reservation.segments != null && reservation.segments.size() > 0) {
						setContentView(R.layout.eticket_pager);
						ViewPager pager = (ViewPager)findViewById(R.id.eticket_pager);
						TicketPagerAdapter adapter = new TicketPagerAdapter(this);
						
						pager.setAdapter(adapter);
						// The page-change listener is attached only after setCurrentItem, so
						// showTicket is called here by hand to set the first ticket and menu.
						int pos = adapter.getCurrentPosition();
						pager.setCurrentItem(pos);
						showTicket(adapter, pos);
						pager.setOnPageChangeListener(new TicketPageListener(this, adapter));
					} else {
						Valredor.showResourceDialog(this, R.string.reservation_lookup_error_title, R.string.reservation_lookup_error_message, true);
					}
					
					// Sent for every eTicket reservation, including one with no segments that only
					// showed the error dialog.
					EasyTracker tracker = EasyTracker.getInstance(this);
					MapBuilder view = MapBuilder.createEvent("eTicket", "viewEticket", null, null);
					AnalyticsHelper.addReservationData(view, reservation);
					tracker.send(view.build());
				}
			}
		}
	}

	@Override
	protected final String[] getBroadcastActions() {
		// The wallet-ticket actions are received here but left to the superclass.
		return new String[] {
			"com.valredor.rider.LookupWalletTicket",
			"com.valredor.rider.LookupWalletTicketFailed",
			"com.valredor.rider.LookupWalletTicketResponse",
			"com.valredor.rider.LookupReservationLegacyResponse",
			"com.valredor.rider.LookupReservationResponse",
			"com.valredor.rider.LookupReservationFailed",
		};
	}

}
