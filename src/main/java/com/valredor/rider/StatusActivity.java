/*
 * Builds a two-tab train status search form and launches the status loading screen with the chosen
 * criteria as intent extras. One tab searches by train number and origin station, the other by
 * origin and destination stations. Station fields are filled through a station picker started for
 * result, and the clicked view's tag, used as the request code, decides which field and code are
 * set. Chosen codes live both in per-instance fields saved to the instance bundle and in static
 * fields shared across instances, which restoreStationFields copies back into whichever tab views
 * exist. The day spinners are rebuilt on resume and each time arrival/departure is toggled.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.ui.BillingFields;
import com.valredor.rider.ui.RobotoEditText;
import com.valredor.rider.ui.SpinnerOption;

import java.util.Date;

/**
 * Train status search screen with a train number tab and a from/to tab.
 */
public class StatusActivity extends TabbedActivity
{
  /**
   * Static, so it outlives a single instance; restoreStationFields writes it back into the train
   * number field.
   */
  static String trainNumber;
  /**
   * Set by toggleTrainNumberSearchType: false only when the arrival button was the clicked view.
   */
  static boolean trainNumberDeparture;
  static boolean fromToDeparture;
  /**
   * Index into the seven-entry day list; 3 is the today entry because three past days come first.
   * Both tabs' day spinners use this one value.
   */
  static int daySelection = 3;
  /**
   * Index into the time spinner that BillingFields.populateTimeSpinner fills.
   */
  static int timeSelection = 0;
  /**
   * Static copy of the last picked origin, written by both tabs, so an origin picked in one tab
   * also fills the other when restoreStationFields runs.
   */
  private static String fromStationName = null, fromStationCode = null;
  private static String toStationName = null, toStationCode = null;

  /**
   * Codes the lookup methods validate and send; an empty string means no station chosen yet. All
   * three are kept across recreation through onSaveInstanceState.
   */
  private String fromToToCode = "";
  private String fromToFromCode = "";
  private String trainNoFromCode = "";

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setTitle(R.string.status_title);
    addTab(R.string.status_tab_train_number, TrainNumberFragment.class, savedInstanceState);
    addTab(R.string.status_tab_from_to, FromToFragment.class, savedInstanceState);

    // A missing key yields null, which is replaced by "" because lookupStatusByTrainNumber calls
    // length() on trainNoFromCode without a null check.
    if (savedInstanceState != null)
    {
      fromToToCode = savedInstanceState.getString("fromToToCode");
      fromToFromCode = savedInstanceState.getString("fromToFromCode");
      trainNoFromCode = savedInstanceState.getString("trainNoFromCode");

      if (fromToToCode == null)
        fromToToCode = "";
      if (fromToFromCode == null)
        fromToFromCode = "";
      if (trainNoFromCode == null)
        trainNoFromCode = "";
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    return true;
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Keys must match the ones onCreate reads back.
    outState.putString("fromToToCode", fromToToCode);
    outState.putString("fromToFromCode", fromToFromCode);
    outState.putString("trainNoFromCode", trainNoFromCode);
  }

  @Override
  protected final void handleBroadcast(final Context context, final Intent intent)
  {
  }

  @Override
  public void onStart()
  {
    super.onStart();
    setProgressBarVisibility(false);
    setSupportProgressBarVisibility(false);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // A tab's views exist only while its fragment layout is attached, so each day list is rebuilt
    // only when its spinner is present.
    if (findViewById(R.id.status_train_number_when) != null)
      populateTrainNumberDays();

    if (findViewById(R.id.status_from_to_day) != null)
      populateFromToDays();

    setProgressBarVisibility(false);
    setSupportProgressBarVisibility(false);
  }

  @Override
  protected final String[] getBroadcastActions()
  {
    // No broadcasts are registered for this screen.
    return new String[0];
  }

  /**
   * Show the station picker.
   *
   * @param v     Widget that was clicked on.
   */
  public void stationClick(final View v)
  {
    Intent intent = new Intent("com.valredor.rider.ShowStationPicker");
    intent.putExtra("isPicker", true);
    // The view's tag must be an Integer; 0, 1 and 2 select the from-to origin, from-to destination
    // and train-number origin in onActivityResult.
    startActivityForResult(intent, (Integer)v.getTag());
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    // A cancelled pick, or a result without a stationCode extra, leaves every field unchanged.
    if (resultCode == RESULT_OK)
    {
      Bundle extra = data.getExtras();
      if (data.hasExtra("stationCode"))
      {
        final String code = extra.getString("stationCode");
        // The visible name comes from the station provider; only the code is passed back by the
        // picker.
        final String name = StationContentProvider.getStation(this, code).getName();

        switch (requestCode)
        {
        case 0:
          ((RobotoEditText)findViewById(R.id.status_from_to_from_station)).setText(name);
          // Also updates the shared static origin, so the train number tab can show the same
          // station later.
          fromStationCode = code;
          fromStationName = name;
          fromToFromCode = code;
          break;
        case 1:
          ((RobotoEditText)findViewById(R.id.status_from_to_to_station)).setText(name);
          fromToToCode = code;
          toStationCode = code;
          toStationName = name;
          break;
        case 2:
          ((RobotoEditText)findViewById(R.id.status_train_number_station)).setText(name);
          trainNoFromCode = code;
          // Writes the same shared origin as case 0, so the from-to tab picks it up in
          // restoreStationFields.
          fromStationCode = code;
          fromStationName = name;
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Copies the static station state into whichever fields exist and into the matching per-instance
   * codes. Nothing happens unless an origin was chosen, so a destination alone is not restored. If
   * no destination was picked, fromToToCode becomes null here, which lookupStatusByFromTo's null
   * checks handle.
   */
  public final void restoreStationFields()
  {
    if (fromStationCode != null)
    {
      RobotoEditText field = (RobotoEditText)findViewById(R.id.status_train_number_station);
      if (field != null)
      {
        field.setText(fromStationName);
        trainNoFromCode = fromStationCode;
      }

      field = (RobotoEditText)findViewById(R.id.status_from_to_from_station);
      if (field != null)
      {
        field.setText(fromStationName);
        fromToFromCode = fromStationCode;
      }

      field = (RobotoEditText)findViewById(R.id.status_from_to_to_station);
      if (field != null)
      {
        field.setText(toStationName);
        fromToToCode = toStationCode;
      }

      field = (RobotoEditText)findViewById(R.id.status_train_number_train_number);
      if (field != null)
        field.setText(trainNumber);
    }
  }

  /**
   * Fill in the selection options for the days drop down.
   */
  public final void populateFromToDays()
  {
    // Create the days spinner
    final ToggleButton arrival = (ToggleButton)findViewById(R.id.tab_from_to_arrival);
    Spinner spinner = (Spinner)findViewById(R.id.status_from_to_day);
    ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_item);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown);

    // Get today's date
    Date date;
    // One timestamp is taken so all seven entries are offsets from the same instant.
    long value = System.currentTimeMillis();
    date = new Date(value);

    // Adds the three past days oldest first: i = 3, 2, 1 gives now minus 259200000, 172800000 and
    // 86400000 ms.
    int i = 3;
    for (; i > 0; i--)
    {
      date = new Date(value - (i * 86400000L));
      adapter.add(new SpinnerOption(DateFormat.format("E, MMMM dd, yyyy", date), DateFormat.format("yyyy-MM-dd", date)));
    }

    date = new Date(value);
    // Only the today entry's label depends on the arrival toggle; its value is still the plain
    // yyyy-MM-dd date.
    if (arrival.isChecked())
      adapter.add(new SpinnerOption("Arriving Today", DateFormat.format("yyyy-MM-dd", date)));
    else
      adapter.add(new SpinnerOption("Departing Today", DateFormat.format("yyyy-MM-dd", date)));

    // Then one to three days ahead, giving seven entries with today at index 3.
    i = 1;
    for (; i < 4; i++)
    {
      date = new Date(value + (i * 86400000L));
      adapter.add(new SpinnerOption(DateFormat.format("E, MMMM dd, yyyy", date), DateFormat.format("yyyy-MM-dd", date)));
    }

    spinner.setAdapter(adapter);
    // With the default daySelection of 3 this selects today.
    spinner.setSelection(daySelection);

    // Create the time spinner
    spinner = (Spinner)findViewById(R.id.status_from_to_time);
    BillingFields.populateTimeSpinner(spinner);
    spinner.setSelection(timeSelection);
  }

  /**
   * Builds the same seven-day list as populateFromToDays for the train number tab, labelling today
   * by that tab's arrival toggle; this tab has no time spinner.
   */
  public final void populateTrainNumberDays()
  {
    // Create the days spinner
    final ToggleButton arrival = (ToggleButton)findViewById(R.id.tab_train_number_arrival);
    Spinner spinner = (Spinner)findViewById(R.id.status_train_number_when);
    ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_item);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown);

    // Get today's date
    Date date;
    long value = System.currentTimeMillis();
    date = new Date(value);

    int i = 3;
    for (; i > 0; i--)
    {
      date = new Date(value - (i * 86400000L));
      adapter.add(new SpinnerOption(DateFormat.format("E, MMMM dd, yyyy", date), DateFormat.format("yyyy-MM-dd", date)));
    }

    date = new Date(value);
    if (arrival.isChecked())
      adapter.add(new SpinnerOption("Arriving Today", DateFormat.format("yyyy-MM-dd", date)));
    else
      adapter.add(new SpinnerOption("Departing Today", DateFormat.format("yyyy-MM-dd", date)));

    i = 1;
    for (; i < 4; i++)
    {
      date = new Date(value + (i * 86400000L));
      adapter.add(new SpinnerOption(DateFormat.format("E, MMMM dd, yyyy", date), DateFormat.format("yyyy-MM-dd", date)));
    }

    spinner.setAdapter(adapter);
    spinner.setSelection(daySelection);
  }

  public void toggleTrainNumberSearchType(final View view)
  {
    // Any view other than the arrival button counts as departure; the two buttons are then set so
    // exactly one is checked.
    trainNumberDeparture = view.getId() != R.id.tab_train_number_arrival;
    ((ToggleButton)findViewById(R.id.tab_train_number_arrival)).setChecked(!trainNumberDeparture);
    ((ToggleButton)findViewById(R.id.tab_train_number_departure)).setChecked(trainNumberDeparture);
    // Rebuilt so the today label matches the new arrival/departure choice.
    populateTrainNumberDays();
  }

  public final void selectTrainNumberDeparture()
  {
    ((ToggleButton)findViewById(R.id.tab_train_number_arrival)).setChecked(false);
    ((ToggleButton)findViewById(R.id.tab_train_number_departure)).setChecked(true);
  }

  public final void selectFromToDeparture()
  {
    ((ToggleButton)findViewById(R.id.tab_from_to_arrival)).setChecked(false);
    ((ToggleButton)findViewById(R.id.tab_from_to_departure)).setChecked(true);
  }

  public void toggleFromToSearchType(final View view)
  {
    fromToDeparture = view.getId() != R.id.tab_from_to_arrival;
    ((ToggleButton)findViewById(R.id.tab_from_to_arrival)).setChecked(!fromToDeparture);
    ((ToggleButton)findViewById(R.id.tab_from_to_departure)).setChecked(fromToDeparture);
    // Same as the train number tab: rebuilds the day list so today reads Arriving or Departing.
    populateFromToDays();
  }

  /**
   * Perform a search by train number.
   *
   * @param view      View that triggered the click.
   */
  public void lookupStatusByTrainNumber(final View view)
  {
    // Built up front but only started once every check below passes.
    Intent intent = new ValredorIntent("com.valredor.rider.ShowStatusLoading");

    EditText field = (EditText)findViewById(R.id.status_train_number_train_number);
    String t = field.getText().toString();

    // The station is checked before the number, so only the first missing item is reported.
    if (trainNoFromCode.length() == 0)
      Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_missing_station_message);
    else if (t.length() == 0)
      Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_missing_number_message);
    else
    {
      // Read from the departure button's state rather than the static flag.
      intent.putExtra("type", ((ToggleButton)findViewById(R.id.tab_train_number_departure)).isChecked() ? "D" : "A");
      intent.putExtra("trainNumber", t);
      intent.putExtra("origin", trainNoFromCode);
      // The yyyy-MM-dd value of the selected day, whatever its label says.
      intent.putExtra("dateTime", ((SpinnerOption)((Spinner)findViewById(R.id.status_train_number_when)).getSelectedItem()).getValue());
      intent.putExtra("requestTime", System.currentTimeMillis());
      startActivity(intent);
    }
  }

  /**
   * Perform a search by origin/destination.
   *
   * @param view      View that triggered the click.
   */
  public void lookupStatusByFromTo(final View view)
  {
    Intent intent = new ValredorIntent("com.valredor.rider.ShowStatusLoading");

    // Null checks are needed here because restoreStationFields can leave either code null.
    if ((fromToFromCode == null) || (fromToFromCode.length() == 0))
      Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_missing_origin_message);
    else if ((fromToToCode == null) || (fromToToCode.length() == 0))
      Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_missing_destination_message);
    else if (fromToToCode.equals(fromToFromCode))
      Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_same_from_to_message);
    else
    {
      intent.putExtra("type", ((ToggleButton)findViewById(R.id.tab_from_to_departure)).isChecked() ? "D" : "A");
      intent.putExtra("origin", fromToFromCode);
      intent.putExtra("destination", fromToToCode);

      String day = ((SpinnerOption)((Spinner)findViewById(R.id.status_from_to_day)).getSelectedItem()).getValue();
      SpinnerOption time = (SpinnerOption)((Spinner)findViewById(R.id.status_from_to_time)).getSelectedItem();
      // With a time option that has a value the result is the day, a "T", then that value; an
      // option with a null value sends the day alone.
      intent.putExtra("dateTime", time.getValue() != null ? day + "T" + time.getValue() : day);
      intent.putExtra("requestTime", System.currentTimeMillis());
      startActivity(intent);
    }
  }
}
