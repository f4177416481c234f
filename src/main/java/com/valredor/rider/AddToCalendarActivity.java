/*
 * Writes a reservation, or a single segment, as events in a device calendar the user picks.
 * onCreate reads the intent payload to choose the mode, fills the calendar spinner from the
 * CalendarWriter and the reminder spinner from two resource arrays, and wires the trip-scope radio
 * buttons. onAddToCalendar reads the same spinners. For a reservation it runs addTripToCalendar on
 * the departure and any return journey, writing one event per journey or one per segment. For a
 * segment it calls addSegmentToCalendar directly. The reservation number and eTicket flag set in
 * onCreate feed every event description.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Segment;
import com.valredor.rider.service.CalendarInfo;
import com.valredor.rider.service.CalendarLookup;
import com.valredor.rider.service.CalendarWriter;
import com.valredor.rider.ui.SegmentScopeSelector;
import com.valredor.rider.ui.SpinnerOption;

import java.util.ArrayList;
import java.util.List;

public class AddToCalendarActivity extends BaseActivity {
	private Spinner calendarSpinner;
	private Spinner reminderSpinner;
	/**
	 * Only one of reservation and segment is set in onCreate, chosen by the payload's type; the
	 * other stays null. A null reservation means segment mode.
	 */
	private Reservation reservation;
	private Segment segment;
	/**
	 * Taken from the reservation, or in segment mode from the intent extras; both go into each
	 * event description.
	 */
	private boolean hasETicket;
	private String pnrNumber;
	
	/**
	 * Pairs each radio button with its container view; addTripToCalendar compares getSelected
	 * against entireTripButton by identity.
	 */
	private SegmentScopeSelector scopeSelector;
	private RadioButton entireTripButton;
	private RadioButton eachSegmentButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_to_calendar);
		setContentView(R.layout.add_to_calendar);
		
		Object data = requireData(getIntent());
		
		if (data instanceof Reservation) {
			reservation = (Reservation) data;
			hasETicket = reservation.isETicket();
			pnrNumber = reservation.pnrNumber;
		} else if (data instanceof Segment) {
			segment = (Segment) data;
			// In segment mode these come from extras; the flag is false and the number null when
			// the extra is absent.
			hasETicket = getIntent().getBooleanExtra("hasETicket", false);
			pnrNumber = getIntent().getStringExtra("pnrNumber");
		}
		
		getFormView().setValue(R.id.title, "Calendar");
		
		List<SpinnerOption> calendarOptions = new ArrayList<SpinnerOption>();
		CalendarWriter writer = CalendarLookup.getWriter();
		
		// With no writer available the calendar list stays empty, which triggers the error dialog
		// further down.
		if (writer != null) {
			List<CalendarInfo> calendars = writer.getCalendars(getContentResolver());
			
			for (CalendarInfo calendarInfo : calendars) {
				String displayName = calendarInfo.name;
				
				// A calendar without a name is listed as "Calendar"; its id is still the value
				// used when writing.
				if (calendarInfo.name == null) {
					displayName = "Calendar";
				}
				
				calendarOptions.add(new SpinnerOption(displayName, calendarInfo.id));
			}
		}
		
		calendarSpinner = (Spinner) findViewById(R.id.calendar);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, calendarOptions);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		calendarSpinner.setAdapter(adapter);
		
		reminderSpinner = (Spinner) findViewById(R.id.reminder);
		ArrayAdapter reminderAdapter = new ArrayAdapter(this, R.layout.spinner_item, buildReminderOptions());
		reminderAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		reminderSpinner.setAdapter(reminderAdapter);
		
		scopeSelector = new SegmentScopeSelector();
		entireTripButton = (RadioButton) findViewById(R.id.entire_trip);
		eachSegmentButton = (RadioButton) findViewById(R.id.each_segment);
		scopeSelector.addOption(entireTripButton, findViewById(R.id.entire_trip_container));
		scopeSelector.addOption(eachSegmentButton, findViewById(R.id.each_segment_container));
		
		// There is no calendar to choose from, either because no writer exists or because it
		// returned none, so the error dialog is shown straight away.
		if (calendarOptions.size() == 0) {
			Valredor.showResourceDialog(this, R.string.add_to_calendar_error_title, R.string.add_to_calendar_error_body, true);
		}
		
		// Segment mode hides both scope choices, since there is no trip to group, and relabels the
		// button.
		if (reservation == null) {
			findViewById(R.id.entire_trip_container).setVisibility(View.GONE);
			findViewById(R.id.each_segment_container).setVisibility(View.GONE);
			((Button) findViewById(R.id.add_to_calendar_button)).setText("Add Segment to Calendar");
		}
	}
	
	/**
	 * Pairs labels with values by index, so reminder_values needs at least as many entries as
	 * reminder_labels or the loop throws. Each value must parse as an int for onAddToCalendar.
	 */
	private List buildReminderOptions() {
		List<SpinnerOption> options = new ArrayList<SpinnerOption>();
		String[] labels = getResources().getStringArray(R.array.reminder_labels);
		String[] alarmTypes = getResources().getStringArray(R.array.reminder_values);
		
		for (int i = 0; i < labels.length; i++) {
			options.add(new SpinnerOption(labels[i], alarmTypes[i]));
		}
		
		return options;
	}
	
	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
		Valredor.logger.debug("Received event: " + intent);
	}
	
	@Override
	protected final String[] getBroadcastActions() {
		return null;
	}	

	/**
	 * &= does not short-circuit, so a failed departure write still lets the return journey be
	 * written. E.g. true then false leaves success false: the error dialog shows, the screen stays
	 * open and events already written remain.
	 */
	public void onAddToCalendar(View v) {
		boolean success = true;
		
		if (reservation != null) {
			success &= addTripToCalendar(reservation.getDepartureJourney());
			
			// One-way reservations have no return journey, so only the departure is written.
			Journey journey = reservation.getReturnJourney();
			if (journey != null) {
				success &= addTripToCalendar(journey);
			}
		} else if (segment != null) {
			String calendarId = ((SpinnerOption) calendarSpinner.getSelectedItem()).getValue();
			int alarmType = Integer.parseInt(((SpinnerOption) reminderSpinner.getSelectedItem()).getValue());
			CalendarWriter writer = CalendarLookup.getWriter();
			success = addSegmentToCalendar(segment, writer, calendarId, alarmType);
		}
		
		if (success) {
			Toast.makeText(this, R.string.add_to_calendar_success, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Valredor.showResourceDialog(this, R.string.add_to_calendar_error_title, R.string.add_to_calendar_error_body, true);
		}
	}
	
	private boolean addTripToCalendar(Journey journey) {
		String calendarId = ((SpinnerOption) calendarSpinner.getSelectedItem()).getValue();
		int alarmType = Integer.parseInt(((SpinnerOption) reminderSpinner.getSelectedItem()).getValue());
		
		CalendarWriter writer = CalendarLookup.getWriter();
		boolean success = true;
		
		// A journey gets one event only when the user chose entire trip and the journey allows it.
		// Otherwise each segment gets its own event, even with entire trip chosen.
		if (scopeSelector.getSelected() == entireTripButton && journey.supportsSingleEvent()) {
			// The journey's own description comes first, then the reservation number and, for
			// eTickets, a note about the app.
			StringBuilder description = new StringBuilder(journey.getCalendarDescription(this));
			description.append("\n\nYour reservation number is ").append(pnrNumber).append(".");
			
			if (hasETicket) {
				description.append("\n\nYou can use the ExampleRail application to access your eTicket or change this reservation.");
			}
			
			// The event spans the journey's departure to arrival, with the first segment's origin
			// station as its location.
			success &= writer.addEvent(getContentResolver(), calendarId, journey.getDepartureDate(), journey.getArrivalDate(), journey.getCalendarTitle(this),
					description.toString(), 
					journey.getFirstSegment().getOriginStation(this).getDisplayName(true), alarmType);
		} else {
			// Each segment that is not cancelled gets its own event
			for (Segment segment : journey.segments) {
				if (!segment.isCancelled()) {
					success &= addSegmentToCalendar(segment, writer, calendarId, alarmType);
				}
			}
		}
		
		// Stays true if every segment is cancelled or there are none, since no write is attempted.
		return success;
	}
	
	/**
	 * Builds a segment event whose description holds only the reservation number and the eTicket
	 * note, located at the segment's origin station, and returns the writer's result.
	 */
	private boolean addSegmentToCalendar(Segment segment, CalendarWriter writer, String calendarId, int alarmType) {
		StringBuilder description = new StringBuilder()
					.append("\n\nYour reservation number is ").append(pnrNumber).append(".");

		if (hasETicket) {
			description.append("\n\nYou can use the ExampleRail application to access your eTicket or change this reservation.");
		}
		
		return writer.addEvent(getContentResolver(), calendarId, segment.departureDate, segment.arrivalDate, segment.getCalendarTitle(this),
				description.toString(), 
				segment.getOriginStation(this).getDisplayName(true), alarmType);
	}
}
