/*
 * Card that summarises a booked trip: route, stations, date and times, a ticket icon, cancellation
 * markers and a spoken description. bindSegment fills it from one Segment and its reservation.
 * bindItinerary fills it from a Journey and its Trip. Both use the same private setters and end
 * with setDescription. Taps lead to TeaserClickListener and TeaserIconClickListener, and the
 * static helpers start a ValredorIntent carrying the PNR. The card keeps no fields; everything is
 * written into child views through getViewHelper.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.BaseActivity;
import com.valredor.rider.R;
import com.valredor.rider.db.Station;
import com.valredor.rider.util.DateFormatter;
import com.valredor.rider.util.DateUtils;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Trip;
import com.valredor.rider.model.Segment;

import java.util.Date;
import java.util.List;

/**
 * A {@code RelativeLayout} that displays information for a {@link Segment}.
 * <p/>
 * Trip data is bound by calling {@link #bindSegment(android.app.Activity, com.valredor.rider.model.Segment)} or
 * {@link #bindItinerary(android.app.Activity, com.valredor.rider.model.Journey, com.valredor.rider.model.Trip, String)}.
 *
 */
public class TripTeaser extends BaseRelativeLayout {

	/**
	 * email is added only when non-null, and fromActivity only when the caller is a BaseActivity.
	 * legacyFallback is always true and pnrNumber is always set.
	 */
	static void showTripDetails(Activity activity, String email, String pnr) {
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowTripDetails");
		if (email != null) {
			intent.putExtra("email", email);
		}
		if (activity instanceof BaseActivity) {
			intent.putExtra("fromActivity", ((BaseActivity) activity).getActivityName());
		}
		intent.putExtra("legacyFallback", true);
		intent.putExtra("pnrNumber", pnr);
		activity.startActivity(intent);
	}

	/**
	 * Uses the same extras as showTripDetails and differs only in the intent action.
	 */
	static void showETicket(Activity activity, String email, String pnr) {
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowETicket");
		if (email != null) {
			intent.putExtra("email", email);
		}
		if (activity instanceof BaseActivity) {
			intent.putExtra("fromActivity", ((BaseActivity) activity).getActivityName());
		}
		intent.putExtra("legacyFallback", true);
		intent.putExtra("pnrNumber", pnr);
		activity.startActivity(intent);
	}

	public TripTeaser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TripTeaser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripTeaser(Context context) {
		super(context);
	}

	public final void clearSpacer() {
		getViewHelper().hide(R.id.spacer);
	}

	/**
	 * segment.getReservation() must be non-null, since its fields are read without checks. The
	 * background is always one-way here. The trip counts as cancelled if the segment or the
	 * reservation is. It counts as cancelled as a whole only when the segment itself is.
	 */
	public final void bindSegment(Activity activity, final Segment segment) {
		Station depart = segment.getOriginStation(getContext());
		Station arrive = segment.getDestinationStation(getContext());
		Trip ticket = segment.getReservation();

		FormHelper viewHelper = getViewHelper();
		String routeName = segment.getRouteName(true);
		viewHelper.setText(R.id.route, routeName);
		setOriginStop(depart);
		setDestinationStop(arrive);
		if (segment.hasWarning()) {
			viewHelper.show(R.id.warning);
		}
		setDate(segment.departureDate);
		setTimes(segment.departureDate, segment.arrivalDate);
		setTripBackground("OneWay");
		setTicketIcon(segment.getReservation().eTicket, segment.isCancelled() || ticket.canceled, segment.isCancelled());
		setClickListeners(activity, ticket.eTicket, ticket.email, ticket.pnrNumber);
		// No connections are passed, so the description has no "connecting in" part.
		setDescription(ticket, routeName, depart, arrive, null, segment.departureDate, segment.arrivalDate);
	}

	public final void bindItinerary(Activity activity, Journey itinerary, Trip ticket, String tripType) {
		FormHelper viewHelper = getViewHelper();
		String routeName;

		// A multi-segment journey shows the fixed label "Multiple Segments", which also feeds the
		// description.
		if (itinerary.isMultiSegment()) {
			routeName = "Multiple Segments";
		} else {
			routeName = itinerary.getFirstSegment().getRouteName(true);
		}

		viewHelper.setText(R.id.route, routeName);
		// The origin comes from the first segment and the destination from the last, so
		// intermediate stops appear only in the via text.
		Station depart = itinerary.getFirstSegment().getOriginStation(getContext());
		Station arrive = itinerary.getLastSegment().getDestinationStation(getContext());
		setOriginStop(depart);
		setDestinationStop(arrive);
		viewHelper.setText(R.id.via, itinerary.getViaText(getContext()));
		setDate(itinerary.getDepartureDate());
		setTimes(itinerary.getDepartureDate(), itinerary.getArrivalDate());
		// Cancellations are flagged if any part of the itinerary or the ticket is cancelled. Only
		// a fully cancelled itinerary skips the "segment" label.
		setTicketIcon(ticket.eTicket, itinerary.hasCancellations() || ticket.canceled, itinerary.isFullyCanceled());
		setTripBackground(tripType);

		if (itinerary.hasWarning()) {
			viewHelper.show(R.id.warning);
		}

		// This runs after setTicketIcon, so a customer-cancelled ticket has its "segment" text
		// replaced by "by customer". It also gets no click listeners here.
		if (ticket.canceled) {
			viewHelper.hide(R.id.destination_time);
			viewHelper.hide(R.id.origin_time);
			viewHelper.show(R.id.canceled);
			viewHelper.setText(R.id.canceled_segment_text, "by customer");
		} else {
			setClickListeners(activity, ticket.eTicket, ticket.email, ticket.pnrNumber);
		}
		setDescription(ticket, routeName, depart, arrive, itinerary.getConnections(getContext()),
				itinerary.getDepartureDate(), itinerary.getArrivalDate());
	}

	private void setDate(Date date) {
		getViewHelper().setText(R.id.date, DateFormatter.formatDate(date));
	}

	private void setOriginStop(Station station) {
		FormHelper viewHelper = getViewHelper();
		viewHelper.setText(R.id.origin, station.getCity());
		viewHelper.setText(R.id.origin_station, station.name);
	}

	private void setDestinationStop(Station station) {
		FormHelper viewHelper = getViewHelper();
		viewHelper.setText(R.id.destination, station.getCity());
		viewHelper.setText(R.id.destination_station, station.name);
	}

	/**
	 * type must not be null. Any unrecognised value falls back to the one-way drawable, the same
	 * as "OneWay".
	 */
	private void setTripBackground(String type) {
		FormHelper viewHelper = getViewHelper();
		if (type.equals("OneWay")) {
			viewHelper.setDrawable(R.id.background, R.drawable.home_screen_oneway);
		} else if (type.equals("Return")) {
			viewHelper.setDrawable(R.id.background, R.drawable.home_screen_return);
		} else if (type.equals("RoundTrip")) {
			viewHelper.setDrawable(R.id.background, R.drawable.home_screen_roundtrip);
		} else {
			viewHelper.setDrawable(R.id.background, R.drawable.home_screen_oneway);
		}
	}

	/**
	 * destination_day is set only when both dates exist and fall on different days. For example,
	 * depart 23:10 and arrive 06:05 the next day shows the arrival day.
	 */
	private void setTimes(Date depart, Date arrive) {
		FormHelper viewHelper = getViewHelper();
		viewHelper.setText(R.id.origin_time, DateFormatter.formatTime(depart));
		viewHelper.setText(R.id.destination_time, DateFormatter.formatTime(arrive));

		if (depart != null && arrive != null && !DateUtils.isSameDay(depart, arrive)) {
			viewHelper.setText(R.id.destination_day, DateFormatter.formatDay(arrive));
		}
	}

	/**
	 * The row tap goes to TeaserClickListener and the icon tap to TeaserIconClickListener, which
	 * also receives hasECert. A long press on the icon is attached only in Valredor.debugMode.
	 */
	private void setClickListeners(Activity activity, boolean hasECert, String email, String pnr) {
		setOnClickListener(new TeaserClickListener(this, activity, email, pnr));

		if (Valredor.debugMode) {
			findViewById(R.id.icon).setOnLongClickListener(new TeaserLongClickListener(this, pnr));
		}

		findViewById(R.id.icon).setOnClickListener(new TeaserIconClickListener(this, hasECert, activity, email, pnr));
	}

	private void setTicketIcon(boolean hasECert, boolean hasCancellations, boolean cancelledWholeTrip) {
		FormHelper viewHelper = getViewHelper();

		if (hasECert) {
			final ImageView iconView = (ImageView) viewHelper.findView(R.id.icon);
			// The 15dp left padding is converted to pixels by screen density, e.g. 15 * 2.0 = 30
			// px on a density-2 screen.
			iconView.setPadding((int) (15 * getResources().getDisplayMetrics().density), 0, 0, 0);
			if (hasCancellations) {
				viewHelper.setDrawable(R.id.icon, R.drawable.teaser_eticket_canceled);
			} else {
				viewHelper.setDrawable(R.id.icon, R.drawable.teaser_eticket);
			}
		} else {
			if (hasCancellations) {
				viewHelper.setDrawable(R.id.icon, R.drawable.teaser_paper_canceled);
			} else {
				viewHelper.setDrawable(R.id.icon, R.drawable.teaser_paper);
			}
		}

		// Times are made INVISIBLE rather than GONE, so they keep their space in the layout.
		if (hasCancellations) {
			// Hide the times of canceled trips.
			viewHelper.findView(R.id.destination_time).setVisibility(View.INVISIBLE);
			viewHelper.findView(R.id.origin_time).setVisibility(View.INVISIBLE);

			// Show the canceled marker over the trip.
			viewHelper.show(R.id.canceled);

			// Only a partly cancelled trip gets the "segment" label; a fully cancelled one keeps
			// the layout's text.
			if (!cancelledWholeTrip) {
				viewHelper.setText(R.id.canceled_segment_text, "segment");
			}

			RelativeLayout.LayoutParams originStationLayoutParams =
					(RelativeLayout.LayoutParams) viewHelper.findView(R.id.origin).getLayoutParams();
			RelativeLayout.LayoutParams destinationStationLayoutParams =
					(RelativeLayout.LayoutParams) viewHelper.findView(R.id.destination).getLayoutParams();
			// Origin and destination are constrained to sit left of the canceled marker.
			// setLayoutParams and requestLayout then apply the changed rules.
			originStationLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.canceled);
			destinationStationLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.canceled);
			viewHelper.findView(R.id.origin).setLayoutParams(originStationLayoutParams);
			viewHelper.findView(R.id.destination).setLayoutParams(destinationStationLayoutParams);

			requestLayout();
		}
	}

	/**
	 * Builds one spoken sentence from the route, departure time, origin, connections, arrival time
	 * and destination. A null route, time or state is skipped, and "Tap for more details" is
	 * always appended. origin and destination must be non-null, and each connection must be a
	 * Station.
	 */
	private void setDescription(Trip ticket, String routeName, Station origin, Station destination, List connections, Date departTime,
	                            Date arriveTime) {
		boolean isCanceled = ticket.canceled;

		StringBuilder b = new StringBuilder();

		if (routeName != null) {
			b.append(routeName).append(", ");
		}
		b.append(" departing ");
		if (departTime != null) {
			b.append(DateFormatter.formatDateTime(departTime, true)).append(", ");
		}
		b.append(" from ").append(origin.getDisplayName());

		String originState = origin.getState();
		if (originState != null) {
			b.append(",").append(originState);
		}

		if (connections != null && connections.size() > 0) {
			b.append(", connecting in ");
			for (int i = 0; i < connections.size(); ++i) {
				b.append(((Station) connections.get(i)).getDisplayName()).append(", ");

				// Apply proper grammar to the end of the sentence.
				if (i == connections.size() - 2) {
					b.append(", and ");
				}
			}
		}

		b.append(", arriving ");
		if (arriveTime != null) {
			b.append(DateFormatter.formatDateTime(arriveTime, true)).append(", ");
		}
		b.append(" in ").append(destination.getDisplayName());

		String endState = destination.getState();
		if (endState != null) {
			b.append(",").append(endState);
		}

		if (isCanceled) {
			b.append(", This trip has been cancelled");
		}

		String message = b.toString();
		message += ", Tap for more details";
		setContentDescription(message);

		// With an eTicket and a route name, the icon gets its own eTicket label. Otherwise it
		// repeats the card's description.
		if (ticket.eTicket && routeName != null) {
			final String ecMessage = "eTicket for " + routeName + " on " + DateFormatter.formatDateTime(departTime, true);
			findViewById(R.id.icon).setContentDescription(ecMessage);
		} else {
			findViewById(R.id.icon).setContentDescription(message);
		}

	}

}
