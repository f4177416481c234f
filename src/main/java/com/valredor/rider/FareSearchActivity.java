/*
 * Runs a two-tab fare search screen, one-way and round-trip, that remembers the last search in the
 * "fareSearchPrefs" file. The station codes, the two date calendars and the two time strings are
 * shared state: onCreate and loadStations fill them, the station picker result and the date dialog
 * change them, and onPause writes them back. After each change, recycleViews copies that state
 * into the visible tab's view. searchFares reads the tab's pickers and spinners, checks the input
 * and hands a FareQuery to the fare results screen. currentFragment must be set by
 * onFragmentAttached before any click or result handler runs, because each of them reads its view.
 */
package com.valredor.rider;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.exception.RetrievalException;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.ui.BillingFields;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HintSpinner;
import com.valredor.rider.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Search for a train fare based on user input for from/to stations, and
 * date-of-travel.
 */
public class FareSearchActivity extends TabbedActivity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Date-only calendars with the time of day cleared. recycleViews moves returnCal to the day
     * after departure whenever it is invalid or falls before departureCal.
     */
    private Calendar departureCal;
    private Calendar returnCal;

    /**
     * Station codes as returned in the picker's "stationCode" extra; null means no station has
     * been chosen yet.
     */
    private String fromStation;
    private String toStation;
    /**
     * The tab fragment attached most recently; every view lookup in this class goes through it.
     */
    private Fragment currentFragment;
    /**
     * Copied from the leaving tab's pickers each time a tab fragment detaches; passengersLoaded
     * turns true at that point.
     */
    int adultCount;
    int childCount;
    int infantCount;
    boolean passengersLoaded = false;

    /**
     * Time-of-day spinner values restored from prefs and written back in onPause; recycleViews
     * selects them in the spinners.
     */
    String departureTime;
    String returnTime;

    /**
     * Restores the last search from the fareSearchPrefs file. Dates fall back to today and the day
     * after; in debug mode the debug settings' days take the place of either. A saved departure
     * that has already passed discards every saved value, stations and times included, so the
     * search starts fresh.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Tab order is one-way first, then round-trip.
        addTab(R.string.fares_one_way, OneWayFragment.class, state);
        addTab(R.string.fares_round_trip, RoundTripFragment.class, state);

        setTitle(R.string.faresearch_title);
        if (Valredor.debugMode) {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // The debug days are stored as strings, so a non-numeric value makes parseInt throw
            // here.
            if (prefs.contains("faresearch_day")) {
                int day = Integer.parseInt(prefs.getString("faresearch_day", "0"));
                departureCal = dateForCode(day);
            }
            if (prefs.contains("faresearch_day_return")) {
                int day = Integer.parseInt(prefs.getString("faresearch_day_return", "0"));
                returnCal = dateForCode(day);
            }
        }
        // The debug days are kept aside and put back over the defaults and saved dates below.
        Calendar debugDeparture = departureCal;
        Calendar debugReturn = returnCal;
        SharedPreferences prefs = getSharedPreferences("fareSearchPrefs", MODE_PRIVATE);
        // -1 marks a date that was never saved.
        long departureMillis = prefs.getLong("departureDate", -1);
        long returnMillis = prefs.getLong("returnDate", -1);

        // The default departure is today at midnight.
        Calendar today = Calendar.getInstance();
        DateUtils.clearTime(today);
        departureCal = today;

        if (departureMillis > -1) {
            if (DateUtils.toCalendar(departureMillis).before(DateUtils.toCalendar(System.currentTimeMillis()))) {
                // clear out the old values. we'll start the user with a fresh date
                SharedPreferences.Editor editor = prefs.edit();
                // clear() removes every key in the file, stations and times as well, so
                // loadStations then falls back to the account defaults.
                editor.clear();
                editor.commit();
                // Resetting both keeps the blocks below from restoring either date.
                departureMillis = returnMillis = -1;
            }
        }

        if (departureMillis > -1) {
            Calendar calendar = DateUtils.toCalendar(departureMillis);
            // Passing -1 checks the range without a dialog; a saved date out of range leaves
            // departure at today.
            if (isValidDate(calendar, -1)) departureCal = calendar;
        }
        // The default return is the departure day plus one, so departure day 10 gives return day
        // 11.
        returnCal = Calendar.getInstance();
        returnCal.setTimeInMillis(departureCal.getTimeInMillis());
        returnCal.add(Calendar.DATE, 1);
        DateUtils.clearTime(returnCal);
        if (returnMillis > -1) {
            Calendar calendar = DateUtils.toCalendar(returnMillis);
            // A saved return counts only if it is in range and not before departure; the same day
            // as departure is allowed.
            if (isValidDate(calendar, -1) && (calendar.equals(departureCal) || calendar.after(departureCal)))
                returnCal = calendar;
            else {
                returnCal = Calendar.getInstance();
                returnCal.setTimeInMillis(departureCal.getTimeInMillis());
                returnCal.add(Calendar.DATE, 1);
            }
        }
        departureTime = prefs.getString("departureTime", null);
        returnTime = prefs.getString("returnTime", null);
        // departureCal and returnCal start null, so these overrides apply only when debug mode set
        // them, and they win over saved and default dates.
        if (debugDeparture != null) departureCal = debugDeparture;
        if (debugReturn != null) returnCal = debugReturn;

        loadStations();
    }

    /**
     * Click handler for a view inside a PassengerPicker, whose tag names the info page to show; a
     * picker with no tag does nothing.
     */
    public void showPassengerTypeInfo(View view) {
        PassengerPicker parent = (PassengerPicker) view.getParent();
        String page = (String) parent.getTag();
        if (page != null) {
            Valredor.showInfoPage(this, page);
        }
    }

    /**
     * Saved codes take priority; a missing one is taken from the signed-in account's default
     * origin or destination, and with no session it stays null.
     */
    private void loadStations() {
        SharedPreferences prefs = getSharedPreferences("fareSearchPrefs", MODE_PRIVATE);
        fromStation = prefs.getString("fromStation", null);
        toStation = prefs.getString("toStation", null);

        Account session = Valredor.getSession();
        if (session != null) {
            if (fromStation == null && session.defaultOrigin != null) {
                fromStation = session.defaultOrigin;
            }
            if (toStation == null && session.defaultDestination != null) {
                toStation = session.defaultDestination;
            }
        }
    }

    /**
     * Null stations or dates skip their keys, so earlier saved values stay in the file. The times
     * are always written, and a null time removes its saved key.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = getSharedPreferences("fareSearchPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (fromStation != null) editor.putString("fromStation", fromStation);
        if (toStation != null) editor.putString("toStation", toStation);
        if (departureCal != null) editor.putLong("departureDate", departureCal.getTimeInMillis());
        if (returnCal != null) editor.putLong("returnDate", returnCal.getTimeInMillis());
        Valredor.logger.debug("setting departure: " + departureTime);
        Valredor.logger.debug("setting return: " + returnTime);
        editor.putString("departureTime", departureTime);
        editor.putString("returnTime", returnTime);
        editor.commit();
    }

    /**
     * Nothing extra goes into the bundle; the search state survives in the prefs written by
     * onPause.
     */
    @Override
    protected void onSaveInstanceState(Bundle frozen) {
        super.onSaveInstanceState(frozen);
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        // no broadcast responses needed for this activity
    }

    @Override
    protected final String[] getBroadcastActions() {
        // no broadcast responses needed for this activity
        return null;
    }


    /**
     * Returns the Calendar for a debug day preference value.  Values 100 and
     * 101 select fixed dates, 30 selects one month from today and any other
     * positive value that many days from today.  Any other value yields null.
     *
     * @param daysFromNow Preference value selecting the date.
     * @return A Calendar for the right date, or null.
     */
    private static Calendar dateForCode(int daysFromNow) {
        // Specific date:
        Calendar date = Calendar.getInstance();
        // Codes 100 and 101 keep the current time of day until clearTime below.
        if (daysFromNow == 100) {
            date.set(2012, Calendar.SEPTEMBER, 11);
        } else if (daysFromNow == 101) {
            date.set(2012, Calendar.NOVEMBER, 18);
        }

        // Use today's date and add n days from now:
        else if (daysFromNow > 0) {
            if (daysFromNow == 30) {
                // Code 30 adds a calendar month, which Calendar clamps to month end: from the 31st
                // of a 30-day month it lands on the 30th of the next one.
                date.add(Calendar.MONTH, 1);
            } else {
                // For example, 7 gives the date one week ahead.
                date.add(Calendar.DATE, daysFromNow);
            }
        } else {
            // Zero or a negative code selects no date.
            date = null;
        }

        DateUtils.clearTime(date);
        return date;
    }

    @Override
    protected final void onFragmentAttached(Fragment f) {
        // Recorded so later click and result handlers reach the visible tab's view.
        currentFragment = f;
    }

    @Override
    protected final void onFragmentDetached(Fragment f) {
        // Reads the leaving tab's three pickers, so their ids must exist in both tab layouts.
        View v = f.getView();
        passengersLoaded = true;
        adultCount = ((PassengerPicker) v.findViewById(R.id.adults_picker)).getCount();
        childCount = ((PassengerPicker) v.findViewById(R.id.children_picker)).getCount();
        infantCount = ((PassengerPicker) v.findViewById(R.id.infants_picker)).getCount();
    }

    public void stationClick(View v) {
        // The clicked view's tag must be an Integer; it comes back as the request code, where 0
        // sets the origin and 1 the destination.
        ValredorIntent i = new ValredorIntent("com.valredor.rider.ShowStationPicker");
        i.putExtra("isPicker", true);
        startActivityForResult(i, (Integer) v.getTag());
    }

    public void dateClick(View v) {
        // Departure may not be picked before now, and the return not before the current departure.
        long min = Calendar.getInstance().getTime().getTime();
        Calendar target = departureCal;
        if (v.getId() == R.id.date_field_return) {
            target = returnCal;
            min = departureCal.getTime().getTime();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The clicked field's id goes along so onDateSet can tell which date was picked.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(target.getTime().getTime(), min, 0, v.getId());
        newFragment.show(ft, "dialog");
    }

    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // Any tag other than the departure field's id is taken as the return date. DatePicker
        // months are zero-based, as Calendar.set expects.
        if ((Integer) picker.getTag() == R.id.date_field) {
            departureCal = Calendar.getInstance();
            departureCal.set(year, month, day);
            DateUtils.clearTime(departureCal);
        } else {
            returnCal = Calendar.getInstance();
            returnCal.set(year, month, day);
            DateUtils.clearTime(returnCal);
        }
        // The redraw also fixes the return date: picking departure day 10 while the return is day
        // 4 moves the return to day 11.
        recycleViews(currentFragment.getView());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1002 reloads the stations whatever the result code is. Any other result redraws
        // only if it is OK and carries "stationCode"; request codes other than 0 and 1 change
        // nothing but still redraw.
        if (requestCode == 1002) {
            loadStations();
        } else if (resultCode != RESULT_OK) {
            return;
        } else {
            Bundle extras = data.getExtras();
            if (!data.hasExtra("stationCode")) return;
            String code = extras.getString("stationCode");
            switch (requestCode) {
                case (0):
                    fromStation = code;
                    break;
                case (1):
                    toStation = code;
                    break;
            }
        }
        recycleViews(currentFragment.getView());
    }

    /**
     * Does nothing but log when the tab's view is not created yet.
     */
    void recycleViews(View v) {
        if (v != null) {
            // origin station:
            if (fromStation != null) {
                try {
                    Station station = StationContentProvider.getStationSummary(v.getContext(), fromStation);
                    ((TextView) v.findViewById(R.id.from_station)).setText(station.getDisplayName());
                } catch (RetrievalException e) {
                    // A code the provider cannot resolve is dropped, so searchFares later reports
                    // that station as missing.
                    fromStation = null;
                }
            }

            // destination station:
            if (toStation != null) {
                try {
                    Station station = StationContentProvider.getStationSummary(this, toStation);
                    ((TextView) v.findViewById(R.id.to_station)).setText(station.getDisplayName());
                } catch (RetrievalException e) {
                    toStation = null;
                }
            }

            if (returnCal != null) {
                // This check runs before the date fields are drawn, so the return field never
                // shows a date before departure.
                if (!isValidDate(returnCal, -1) || returnCal.before(departureCal)) {
                    returnCal = Calendar.getInstance();
                    returnCal.setTimeInMillis(departureCal.getTimeInMillis());
                    returnCal.add(Calendar.DATE, 1);
                    DateUtils.clearTime(returnCal);
                }
            }
            // departure date:
            if (departureCal != null) {
                ((TextView) v.findViewById(R.id.date_field)).setText(DateFormat.format("MMM d, yyyy", departureCal));
            }
            if (returnCal != null) {
                ((TextView) v.findViewById(R.id.date_field_return)).setText(DateFormat.format("MMM d, yyyy", returnCal));
            }
            if (departureTime != null) {
                Spinner spinner = ((Spinner) v.findViewById(R.id.time_of_day));
                // The spinners must have their options before a stored value can be selected in
                // them.
                prepareSpinners();
                FormHelper.selectSpinnerValue(spinner, departureTime);
            }
            if (returnTime != null) {
                Spinner spinner = ((Spinner) v.findViewById(R.id.time_of_day_return));
                prepareSpinners();
                FormHelper.selectSpinnerValue(spinner, returnTime);
            }
        } else {
            Valredor.logger.debug(" ** View hierarchy not created yet!");
        }
    }

    /**
     * Gives the current tab's time-of-day spinners the time options, once per view.
     */
    void prepareSpinners() {
        View v = currentFragment.getView();
        for (int id : new int[] { R.id.time_of_day, R.id.time_of_day_return }) {
            HintSpinner spinner = (HintSpinner) v.findViewById(id);
            // A null adapter means the spinner is not filled yet, so each spinner gets its options
            // once; the one-way tab has no return spinner and findViewById gives null, which is
            // skipped.
            if (spinner != null && spinner.getAdapter() == null) {
                spinner.setOptionsWithHint(R.string.select, BillingFields.getTimeOptions(), false);
            }
        }
    }

    /**
     * Collects input values from the fare search user interface.  If they seem
     * valid the fare results screen is started.
     *
     * @param v this button view.
     */
    public void searchFares(View v) {
        FormHelper helper = new FormHelper((ViewGroup) currentFragment.getView());
        PassengerPicker adultPicker = (PassengerPicker) helper.findView(R.id.adults_picker);
        PassengerPicker childPicker = (PassengerPicker) helper.findView(R.id.children_picker);
        PassengerPicker infantPicker = (PassengerPicker) helper.findView(R.id.infants_picker);

        // Checks run in this order, and the first one that fails shows its dialog and ends the
        // search.
        if (fromStation == null || fromStation.length() == 0) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_missing_origin_message);
            return;
        }
        if (toStation == null || toStation.length() == 0) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_missing_destination_message);
            return;
        }

        if (helper.getText(R.id.date_field).length() == 0) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_missing_date_message);
            return;
        }

        // Infants are not counted: 5 adults and 4 children make 9 and are rejected, while 5
        // adults, 3 children and 2 infants pass.
        if (childPicker.getCount() + adultPicker.getCount() > 8) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_too_many_passengers);
            return;
        }
        // Each adult may bring up to two children: 2 adults with 5 children are rejected.
        if (childPicker.getCount() > adultPicker.getCount() * 2) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_too_many_children);
            return;
        }
        if (infantPicker.getCount() > adultPicker.getCount()) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_too_many_infants);
            return;
        }

        if (fromStation.equals(toStation)) {
            Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                    R.string.fare_search_same_cities);
            return;
        }

        // The date is combined with the chosen time before its range check; this time the label is
        // passed, so a failure shows a dialog.
        Calendar departure = withTimeOfDay(departureCal, helper, R.id.time_of_day);
        if (!isValidDate(departure, R.string.departure_date)) return;

        Date returnDate = null;
        // Only the round-trip tab needs a return date; a one-way query keeps returnDate null.
        if (currentFragment instanceof RoundTripFragment) {
            if (helper.getText(R.id.date_field_return).length() == 0) {
                Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                        R.string.fare_search_missing_date_return_message);
                return;
            }
            Calendar ret = withTimeOfDay(returnCal, helper, R.id.time_of_day_return);
            if (!isValidDate(ret, R.string.return_date)) return;
            // The time-free calendars are compared, so a return later on the same day as departure
            // is accepted.
            if (returnCal.before(departureCal)) {
                Valredor.showResourceDialog(this, R.string.fare_search_error_title,
                        R.string.fare_search_return_date_too_soon);
                return;
            }
            returnDate = ret.getTime();
        }

        ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowFareResults");
        intent.putExtra("requestTime", System.currentTimeMillis());

        FareQuery fq = new FareQuery(adultPicker.getCount(), childPicker.getCount(), infantPicker.getCount(),
                fromStation, toStation, departure.getTime(), returnDate);

        // Without startup data, the screen sends the user back to StartupActivity, clearing the
        // activities above it, and the built query is dropped.
        if (Valredor.getStartupAttributes() == null) {
            Intent home = new Intent(this, StartupActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            return;
        }

        // The query is stored before the results screen starts.
        Valredor.createItinerary(fq);
        startActivity(intent);

    }

    /**
     * Returns true/false depending on if the provided date is valid for fare
     * search purposes.  Fares cannot be searched more than a year in advance
     * and cannot be searched for past days.
     *
     * @param day A calendar day we are qualifying.
     * @param labelResId String resource naming the date in the error message,
     *                   or -1 to show no message.
     * @return true if the day is eligible, false otherwise.
     */
    private boolean isValidDate(Calendar day, int labelResId) {
        boolean isValid = true;

        Calendar now = Calendar.getInstance();
        // The lower limit is 24 hours before now, so today's midnight still passes at 15:00
        // because the limit is 15:00 yesterday.
        now.add(Calendar.DATE, -1);

        Resources r = getResources();
        if (day.before(now)) {
            if (labelResId != -1) {
                String format = r.getString(R.string.fare_search_date_past);
                String label = r.getString(labelResId);
                String message = String.format(format, label);
                Valredor.showMessageDialog(this, message, null, false);
            }
            isValid = false;
        } else {
            // The upper limit builds on the moved calendar: one year after yesterday at this hour.
            now.add(Calendar.YEAR, 1);
            if (day.after(now)) {
                if (labelResId != -1) {
                    String format = r.getString(R.string.fare_search_date_future);
                    String label = r.getString(labelResId);
                    String message = String.format(format, label);
                    Valredor.showMessageDialog(this, message, null, false);
                }
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * This method returns a new calendar object with the provided date at the
     * provided time of day.  The time of day value is found in the provided
     * form helper by way of a spinner selection.
     *
     * @param day    A Calendar day with date info to preserve.
     * @param helper A form helper for the given view.
     * @param timeOfDaySpinnerId Id of the time of day spinner.
     * @return A new object, a copy of Calendar with the time of
     *         day supplied by the form helper.
     */
    private static Calendar withTimeOfDay(Calendar day, FormHelper helper,
                                          int timeOfDaySpinnerId) {
        // The selected value must look like "14:30", which gives hour 14 and minute 30. With no
        // selection the time is midnight. The argument is not changed, because a new calendar is
        // built in the default zone.
        String timeOfDay = helper.getValue(timeOfDaySpinnerId);
        int hour = 0;
        int minute = 0;
        if (timeOfDay != null) {
            String[] parts = timeOfDay.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        }
        return new GregorianCalendar(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
                hour, minute);
    }

    /**
     * The clicked button's parent must be the PassengerPicker; the count change is left to the
     * picker.
     */
    public void addPassenger(View v) {
        ((PassengerPicker) v.getParent()).increment();

    }

    public void removePassenger(View v) {
        ((PassengerPicker) v.getParent()).decrement();
    }

}
