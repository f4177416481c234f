/*
 * Renders one ticket page of a reservation for a single segment. showTicket fills the pager
 * footer, date, train, the QR code or disruption notice, stations and times, passengers and
 * accommodations, then applies the self-transfer flags. Every method shares one lazily created
 * FormHelper. attachLayoutListener is called separately and registers a LayoutReadyListener on the
 * ticket background container.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.db.Station;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Compartment;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.valredor.rider.util.DateFormatter;
import com.valredor.rider.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class ETicketView extends RelativeLayout {

    private FormHelper viewHelper;


    public ETicketView(Context context) {
        super(context);
    }

    public ETicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETicketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private FormHelper getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new FormHelper(this);
        }
        return viewHelper;
    }

    /**
     * ticketNumber is 0-based. For ticket 0 of 3 the footer reads "1 of 3", the earlier arrow is
     * INVISIBLE (it keeps its space) and the later arrow is visible. A single ticket hides the
     * whole footer.
     */
    public final void showTicket(Context context, Reservation r, Segment s, int ticketNumber, int totalTickets) {
        FormHelper h = this.getViewHelper();

        if (totalTickets > 1) {
            h.setText(R.id.page_number, (ticketNumber + 1) + " of " + totalTickets);
            if (ticketNumber > 0) {
                h.getView(R.id.earlier).setVisibility(View.VISIBLE);
            } else {
                h.getView(R.id.earlier).setVisibility(View.INVISIBLE);
            }
            if (ticketNumber < (totalTickets - 1)) {
                h.getView(R.id.later).setVisibility(View.VISIBLE);
            } else {
                h.getView(R.id.later).setVisibility(View.INVISIBLE);
            }
            h.show(R.id.pager_footer);
        } else {
            h.hide(R.id.pager_footer);
        }
        
        Date serviceDate = s.departureDate;
    	// SimpleDateFormat uses the default locale, so the month name follows the device language.
    	SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
        h.setText(R.id.date, format.format(serviceDate));
        h.setText(R.id.date_dow, DateFormatter.formatDayOfWeek(s.departureDate));
        
        h.setText(R.id.train_number, s.trainNumber);

        // A disrupted segment shows the notice instead of a QR code. Otherwise the code comes from
        // the reservation, and when there is none, both the QR view and the notice are also set to
        // GONE directly.
        if (s.isDisrupted()) {
        	h.setFlag(R.id.qrcode, false);
        	h.setFlag(R.id.disruption_notice, true);
        	
        } else {
        	h.setFlag(R.id.disruption_notice, false);    
	        Bitmap qrCode = r.getQrCode(context);
	        if (qrCode == null) {
	        	h.setFlag(R.id.qrcode, false);
	        	this.findViewById(R.id.qrcode).setVisibility(View.GONE);
	        	this.findViewById(R.id.disruption_notice).setVisibility(View.GONE);
	        } else {
	            ImageView qrCodeView = (ImageView) this.findViewById(R.id.qrcode);
	            qrCodeView.setImageBitmap(qrCode);
	            qrCodeView.setVisibility(View.VISIBLE);
	        }
        }
        
        h.setText(R.id.route_name, s.routeName);
        
        Station origin = s.getOriginStation(context);
        h.setText(R.id.origin, origin.getName());
        h.setText(R.id.origin_station, origin.code);
        h.setText(R.id.departure_time, DateFormatter.formatTime(s.departureDate));

        Station destination = s.getDestinationStation(context);
        h.setText(R.id.destination, destination.getName());
        h.setText(R.id.destination_station, destination.code);
        h.setText(R.id.arrival_time, DateFormatter.formatTime(s.arrivalDate));

        // An arrival on a different calendar day, such as an overnight run, adds its weekday. For
        // self-transfer segments the text is set but its flag is off.
        if (!(DateUtils.isSameDay(s.arrivalDate, s.departureDate))) {
            h.setText(R.id.arrival_day, DateFormatter.formatDayOfWeek(s.arrivalDate));
            h.setFlag(R.id.arrival_day, !s.isSelfTransfer());
        } else {
            h.getView(R.id.arrival_day).setVisibility(View.GONE);
        }
        this.showPassengers(r);
        this.showAccommodations(s);
        
        // For self-transfer segments these flags flip together: the self-transfer markers go on,
        // and the route, train number and both times go off. The QR flag is then forced off after
        // the earlier QR branch.
        h.setFlag(R.id.self_transfer, s.isSelfTransfer());
        h.setFlag(R.id.self_transfer_notice, s.isSelfTransfer());
        h.setFlag(R.id.route_name, !s.isSelfTransfer());
        h.setFlag(R.id.train_number, !s.isSelfTransfer());
        h.setFlag(R.id.departure_time, !s.isSelfTransfer());
        h.setFlag(R.id.arrival_time, !s.isSelfTransfer());

        if (s.isSelfTransfer()) {
        	h.setFlag(R.id.qrcode, false);
        }
        
        if (s.isSelfTransfer()) {
        	// INVISIBLE rather than GONE, so the accommodations block keeps its space in the
        	// layout.
        	h.getView(R.id.accomodations).setVisibility(View.INVISIBLE);
        } else {
        	h.getView(R.id.accomodations).setVisibility(View.VISIBLE);
        }

        
		Valredor.logger.debug("Screen height: " + Valredor.screenHeightDp);
		// The view_details flag is turned on only for screens taller than 500dp; otherwise it is
		// left as it was.
		if (Valredor.screenHeightDp > 500) {
            h.setFlag(R.id.view_details, true);
		}
    }


    /**
     * The listener is given this view, the background container and the observer it was added to.
     * Nothing is registered when the container has no observer.
     */
    public final void attachLayoutListener() {
        FormHelper h = getViewHelper();
        View v = h.getView(R.id.ticket_background_container);
        ViewTreeObserver observer = v.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutReadyListener(this, v, observer));
        }
    }
    

    private void showPassengers(Reservation r) {
        FormHelper h = this.getViewHelper();
        // Up to two passengers are listed by full name, one per line. Three or more collapse to a
        // count such as "3 Passengers", with the passenger_link flag turned on.
        if (r.passengers.size() > 2) {
            h.setText(R.id.passenger_names, (r.passengers.size() + " Passengers"));
            h.setFlag(R.id.passenger_link, true);
        } else {
            StringBuilder buf = new StringBuilder();
            String sep = "";
            for (Passenger p : r.passengers) {
                buf.append(sep);
                buf.append(p.getFullName());
                sep = "\n";
            }
            h.setText(R.id.passenger_names, buf.toString());
            h.setFlag(R.id.passenger_link, false);
        }
    }

    /**
     * A count of 2 with type "Seat" gives "2 Seats"; a count of 1 keeps the singular.
     */
    private static String formatAccommodation(Accommodation a) {
        StringBuilder buf = new StringBuilder();
        buf.append(a.count).append(" ").append(a.type);
        if (a.count > 1) {
            buf.append("s");
        }
		return buf.toString();
	}

    private void showAccommodations(Segment s) {
        FormHelper h = this.getViewHelper();
        // With several compartments only the first accommodation entry is shown, the details read
        // "Room Numbers" and the block is clickable. accommodations must not be empty here.
        if (s.compartments.size() > 1) {
            Accommodation a = s.accommodations.get(0);
            h.setText(R.id.accomodation_types, formatAccommodation(a));
            h.setText(R.id.accomodation_details, "Room Numbers");
            h.getView(R.id.accomodations).setClickable(true);
        } else if (s.compartments.size() == 1 && s.compartments.get(0).isAssigned()) {
            Accommodation a = s.accommodations.get(0);
            h.setText(R.id.accomodation_types, formatAccommodation(a));
            Compartment c = s.compartments.get(0);
            // Car 2 and room 5 give "Car 2 /  Room 5"; a room alone gives " Room 5", with a
            // leading space.
            StringBuilder buf = new StringBuilder();
            if (c.hasCar()) {
                buf.append("Car ").append(c.getCar());
            }
            if (c.hasCar() && c.hasRoom()) {
                buf.append(" / ");
            }
            if (c.hasRoom()) {
                buf.append(" Room ").append(c.getRoom());
            }
            h.setText(R.id.accomodation_details, buf.toString());
            h.getView(R.id.accomodations).setClickable(true);
        } else {
            StringBuilder buf = new StringBuilder();
            String sep = "";
            // Also covers zero compartments and a single unassigned compartment. The list is
            // sorted in place with AccommodationComparator and each entry goes on its own line.
            // The details line is hidden and the block is not clickable.
            Collections.sort(s.sortedAccommodations, new AccommodationComparator(this));
            for (Accommodation a : s.sortedAccommodations) {
                buf.append(sep);
                buf.append(formatAccommodation(a));
                sep = "\n";
            }

            h.setText(R.id.accomodation_types, buf.toString());
            h.hide(R.id.accomodation_details);
            h.getView(R.id.accomodations).setClickable(false);
        }
    }


}
