/*
 * Shows the stops of one journey from a train status result. It reads the FarePlan through
 * requireData and the query from the launching intent's extras, binds the route header, then lists
 * the segments of the journey at journeyIndex. The title depends on whether the search had a train
 * number.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.SegmentListAdapter;

import java.util.ArrayList;

/**
 * Display the segments of one journey from a train status query.
 */
public class StatusResultDetailActivity extends BaseActivity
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
    if (getIntent().hasExtra("trainNumber"))
      setTitleLines("Train Status Results", getString(R.string.status_results_title_number), null);
    else
      setTitleLines("Train Status Results", getString(R.string.status_results_title_from_to), null);

    setContentView(R.layout.status_result_details);

    // When no data is found, only the title and empty layout are shown.
    response = (FarePlan)requireData(getIntent());
    if (response != null)
    {
      View view = findViewById(R.id.route_header);

      // Bind the header
      query = new FareQuery(getIntent());
      // A null type or any value not starting with "D" is shown as arriving.
      boolean departing = query.type != null && query.type.startsWith("D");
      HeaderBinder.bind(this, departing ? "Departing" : "Arriving", view, query);

      // Bind the journeys
      int journeyIndex = getIntent().getIntExtra("journeyIndex", 0);
      Journey journey = response.getJourneys().get(journeyIndex);

      ListView segments = (ListView)findViewById(R.id.segment_list);
      ArrayList trains = journey.segments;
      // For a loop whose first segment is terminal, that segment is appended again so the list
      // ends where it began; this changes journey.segments itself.
      if (journey.isLoop() && ((Segment)trains.get(0)).isTerminal())
        trains.add(trains.get(0));
      segments.setAdapter(new SegmentListAdapter(this, trains, query.origin));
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
  }

  @Override
  protected final String[] getBroadcastActions()
  {
    return new String[0];
  }
}
