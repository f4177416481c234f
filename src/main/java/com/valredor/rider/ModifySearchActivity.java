/*
 * Lets the user pick a new date and time of day for one journey of the shared itinerary, then
 * reopens fare results in modify mode. onCreate picks which journey is being changed and seeds
 * departureDate from it. dateClick opens a date picker labelled with the clicked field's id;
 * onDateSet stores the chosen date and calls updateDateFields, which keeps any return date valid
 * and refreshes the labels. searchFares joins the date with the chosen time, checks it against
 * isDateAllowed and writes it into the itinerary.
 */
package com.valredor.rider;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.Journey;
import com.valredor.rider.ui.BillingFields;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.HintSpinner;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ModifySearchActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{

	/**
	 * Set by the spinner listeners and reapplied to the spinners by updateDateFields.
	 */
	String timeOfDay, timeOfDayReturn;
	/**
	 * departureDate is seeded in onCreate; returnDate stays null until a return date is picked.
	 */
	private java.util.Calendar departureDate, returnDate;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.modify_faresearch_title);

		setContentView(R.layout.modify_search);

		FormHelper form = getFormView();
		Itinerary itinerary = Valredor.getItinerary();
		if (itinerary == null)
		{
			goHome(false);
		}
		else
		{
			Journey journey = itinerary.getDepartureJourney();
			// When the departure journey is flagged isReturn, the return journey's date seeds
			// departureDate and the header uses its five-argument bind.
			if (journey.isReturn)
			{
				journey = itinerary.getReturnJourney();				
				HeaderBinder.bind(this, null, form.findView(R.id.header), Valredor.getItinerary().getFareQuery(), true);
			}
			else
			{
				HeaderBinder.bind(this, form.findView(R.id.header), Valredor.getItinerary().getFareQuery());
			}
			departureDate = Calendar.getInstance();
			departureDate.setTime(journey.getDepartureDate());
			// At this point both times are still null, so this call only writes the date label.
			updateDateFields();
			HintSpinner timeSpinner = (HintSpinner) findViewById(R.id.time_of_day);
			timeSpinner.setOptionsWithHint(R.string.select, BillingFields.getTimeOptions(), false);
			timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					timeOfDay = (String) parent.getItemAtPosition(position);
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
					// do nothing
				}
			});
			
			// The return spinner is wired only when the itinerary has a return journey.
			boolean hasReturn = Valredor.getItinerary().getReturnJourney() != null;
			if (hasReturn)
			{
				HintSpinner timeSpinnerReturn = (HintSpinner) findViewById(R.id.time_of_day_return);
				timeSpinnerReturn.setOptionsWithHint(R.string.select, BillingFields.getTimeOptions(), false);
				timeSpinnerReturn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						timeOfDayReturn = (String) parent.getItemAtPosition(position);
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
						// do nothing
					}
				});	
			}			
			
		}
	}

	public void dateClick(View v)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Until a return date is picked, the return field's picker opens on the departure date.
		java.util.Calendar calendar = v.getId() == R.id.date_field_return && returnDate != null ? returnDate : departureDate;
		DialogFragment newFragment = DatePickerFragment.newInstance(calendar.getTime().getTime(), 0L, 0L, v.getId());
		newFragment.show(ft, "dialog");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The tag tells the fields apart: any id other than date_field is treated as the return
		// date.
		int which = ((Integer) view.getTag()).intValue();
		if (which == R.id.date_field)
		{
			departureDate = Calendar.getInstance();
			// Calendar.set(y, m, d) keeps the current time of day from getInstance; only the date
			// matters here, because searchFares rebuilds the time.
			departureDate.set(year, monthOfYear, dayOfMonth);
		}
		else
		{
			returnDate = Calendar.getInstance();
			returnDate.set(year, monthOfYear, dayOfMonth);
		}
		updateDateFields();
	}

	/**
	 * Returns false for dates before yesterday or beyond the window in the comment below. which is
	 * the string id of the field name used in the message; -1 rejects silently.
	 */
	private boolean isDateAllowed(Calendar calendar, int which)
	{
		Calendar today = Calendar.getInstance();

		Calendar yesterday = today;
		// yesterday is now minus one day, including the time of day, so midnight today still
		// passes the first check.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);

		Resources res = getResources();

		if (calendar.before(yesterday))
		{
			if (which != -1)
			{
				String message = String.format(res.getString(R.string.fare_search_date_past), res.getString(which));
				Valredor.showMessageDialog(this, message, null, false);
			}
			return false;
		}

		// same instance as above, so the limit is one year after yesterday
		Calendar oneYearFromNow = today;
		oneYearFromNow.add(Calendar.YEAR, 1);

		if (calendar.after(oneYearFromNow))
		{
			if (which != -1)
			{
				String message = String.format(res.getString(R.string.fare_search_date_future), res.getString(which));
				Valredor.showMessageDialog(this, message, null, false);
			}
			return false;
		}

		return true;
	}

	private void updateDateFields()
	{		
		if (returnDate != null)
		{
			// An invalid return date, or one before departure, resets to departure plus one day;
			// for example departure on the 5th with return on the 3rd gives a return on the 6th.
			if (!isDateAllowed(returnDate, -1) || returnDate.before(departureDate))
			{
				returnDate = Calendar.getInstance();
				returnDate.setTimeInMillis(departureDate.getTimeInMillis());
				returnDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		if (departureDate != null)
		{
			TextView dateField = (TextView) findViewById(R.id.date_field);
			dateField.setText(DateFormat.format("MMM d, yyyy", departureDate));
		}
		if (returnDate != null)
		{
			TextView dateFieldReturn = (TextView) findViewById(R.id.date_field_return);
			dateFieldReturn.setText(DateFormat.format("MMM d, yyyy", returnDate));
		}
		// Restores the spinners to the last chosen times after the labels are rewritten.
		if (timeOfDay != null)
		{
			Spinner timeSpinner = (Spinner) findViewById(R.id.time_of_day);
			FormHelper form = getFormView();
			form.selectSpinnerValue(timeSpinner, timeOfDay);
		}
		if (timeOfDayReturn != null)
		{
			Spinner timeSpinnerReturn = (Spinner) findViewById(R.id.time_of_day_return);
			FormHelper form = getFormView();
			form.selectSpinnerValue(timeSpinnerReturn, timeOfDayReturn);
		}
	}

	public void searchFares(View v)
	{
		int hour = 0, minute = 0;
		FormHelper form = getFormView();
		// An empty date label stops the search with a dialog.
		if (form.getText(R.id.date_field).length() == 0)
		{
			Valredor.showResourceDialog(this, R.string.fare_search_error_title, R.string.fare_search_missing_date_message);
		}
		else
		{
			Calendar calendar = departureDate;

			// The chosen time must contain a colon, so "14:30" gives hour 14 and minute 30; with
			// no selection the time stays midnight.
			String tod = form.getSelected(R.id.time_of_day);
			if (tod != null)
			{
				String[] time = tod.split(":");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
			}

			// Only the year, month and day come from departureDate; the hour and minute come from
			// the spinner.
			Calendar departure = new GregorianCalendar(
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), hour, minute);

			// Passing departure_date makes a rejected date show a dialog naming the field.
			if (isDateAllowed(departure, R.string.departure_date))
			{
				Itinerary itinerary = Valredor.getItinerary();

				Intent intent = new ValredorIntent("com.valredor.rider.ShowFareResults");
				intent.putExtra("isModify", true);
				intent.putExtra("requestTime", System.currentTimeMillis());
				// For the return leg the new date goes into the second slot of setDates and the
				// LegReturn flag is set.
				if (itinerary.getDepartureJourney().isReturn)
				{
					intent.putExtra("LegReturn", true);
					itinerary.setDates(null, departure.getTime());
				}
				else
				{
					itinerary.setDates(departure.getTime(), null);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Itinerary itinerary = Valredor.getItinerary();
		if (itinerary == null)
		{
			goHome(false);
		}
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent)
	{
	}

	@Override
	protected final String[] getBroadcastActions()
	{
		// No broadcast actions are registered, so handleBroadcast above stays empty.
		return null;
	}
}
