/*
 * Shows the results of a train status search and starts the lookup itself when opened with the
 * loading action. The header is bound from the launching intent's extras, and the
 * LookupTrainStatus service is started with the same extras and request id. The service replies by
 * broadcast; handleBroadcast keeps only replies for this request, shows an error dialog on
 * failure, or fills the list from the FarePlan. A train number search with exactly one journey
 * shows that journey's stops directly; otherwise tapping a journey opens the detail screen with
 * the response and the row position.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.JourneyListAdapter;
import com.valredor.rider.ui.SegmentListAdapter;

import java.util.ArrayList;

/**
 * Display results for a train status query.
 */
public class StatusResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
  /**
   * 10 * 60 * 1000 = 600000 ms, ten minutes.
   */
  public static long refreshIntervalMillis = 10 * 60 * 1000; // In milliseconds
  private FarePlan response;
  private FareQuery query;

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.status_results);
    if (getIntent().hasExtra("trainNumber"))
      setTitleLines("Train Status Results", getString(R.string.status_results_title_number), null);
    else
      setTitleLines("Train Status Results", getString(R.string.status_results_title_from_to), null);
    View view = findViewById(R.id.status_header);

    // Bind the header, then execute the query if needed
    String type = getIntent().getStringExtra("type");
    // Both lookup methods in StatusActivity always set type to "D" or "A"; equals would throw if
    // the extra were absent.
    boolean departing = type.equals("D");
    query = new FareQuery(getIntent());
    HeaderBinder.bind(this, departing ? "Departing" : "Arriving", view, query);

    // Only the loading action triggers a lookup, so any other action shows the header alone.
    if (getIntent().getAction().equals("com.valredor.rider.ShowStatusLoading"))
    {
      ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupTrainStatus");
      intent.putExtras(getIntent().getExtras());
      // Copying the request id lets matchesRequest pair the service's reply with this screen.
      intent.copyRequestId(getIntent());
      startService(intent);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    return true;
  }

  /**
   * Show details for the clicked-on station.
   *
   * @param view      Object that was clicked on.
   */
  public void onStationClicked(final View view)
  {
    ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowStationDetails");
    intent.putExtra("stationCode", (String)view.getTag());
    startActivity(intent);
  }

  @Override
  protected final void handleBroadcast(final Context context, final Intent intent)
  {
    // Broadcasts belonging to other requests are ignored.
    if (ValredorIntent.matchesRequest(getIntent(), intent))
    {
      if (intent.getAction().equals("com.valredor.rider.LookupTrainStatusFailed"))
      {
        // A server error shows its text with the errorCode extra; a failure without one falls back
        // to the generic resource message.
        if (intent.hasExtra("error"))
        {
          final String code = intent.getExtras().getString("errorCode");
          Valredor.showMessageDialog(this, intent.getStringExtra("error"), code, true);
        }
        else
          Valredor.showResourceDialog(this, R.string.train_status_error_title, R.string.train_status_error_message, true);
      }
      else if (intent.getAction().equals("com.valredor.rider.LookupTrainStatusResponse"))
      {
        // If no data is found the progress indicator stays visible and the list stays empty.
        response = (FarePlan)requireData(intent);
        if (response != null)
        {
          findViewById(R.id.status_progress).setVisibility(View.GONE);

          // Bind the list view
          String type = getIntent().getStringExtra("type");
          ListView journeys = (ListView)findViewById(R.id.journey_list);
          // The list mode follows the searched type, and query.origin is passed to the adapter.
          if (type.equals("D"))
            journeys.setAdapter(new JourneyListAdapter(this, response.getJourneys(), JourneyListAdapter.MODE_DEPARTURE, query.origin));
          else
            journeys.setAdapter(new JourneyListAdapter(this, response.getJourneys(), JourneyListAdapter.MODE_ARRIVAL, query.origin));
          // For a train number search with a single journey, the journey adapter is replaced by
          // its segments and no item listener is set, so rows do not open the detail screen.
          if (getIntent().hasExtra("trainNumber") && (response.getJourneys().size() == 1))
          {
            Journey journey = response.getJourneys().get(0);
            ArrayList segments = journey.segments;
            // Same loop handling as the detail screen: the terminal first segment is appended so
            // the list closes where it began.
            if (journey.isLoop() && ((Segment)segments.get(0)).isTerminal())
              segments.add(segments.get(0));
            journeys.setAdapter(new SegmentListAdapter(this, segments, query.origin));
          }
          else
          {
            journeys.setOnItemClickListener(this);
          }
        }
      }
    }
  }

  @Override
  protected final String[] getBroadcastActions()
  {
    // Both actions must be listed here for handleBroadcast to receive them.
    return new String[] {"com.valredor.rider.LookupTrainStatusResponse", "com.valredor.rider.LookupTrainStatusFailed"};
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
  {
    ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowStatusResultDetail");
    Valredor.storeResponse(intent, response);
    // The original extras carry type, origin and trainNumber, which the detail screen uses for its
    // title and header.
    intent.putExtras(getIntent().getExtras());
    // The row position indexes response.getJourneys(), which the detail screen reads back as
    // journeyIndex.
    intent.putExtra("journeyIndex", position);
    startActivity(intent);
  }
}
