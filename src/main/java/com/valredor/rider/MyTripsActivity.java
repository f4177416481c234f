/*
 * Lists the signed-in account's trips from Valredor.getSession(), and sends the user home when
 * logged out. Upcoming trips come first, then past trips, all in one container, with a placeholder
 * when both lists are empty. The menu's search item opens trip lookup, and getActivityId reports
 * this screen's id.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.Trip;
import com.valredor.rider.ui.TripSummaryView;

import java.util.List;

public class MyTripsActivity extends BaseActivity implements ActivityIdProvider
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_trips);

		setContentView(R.layout.my_trips);

		// The layout is set before this check, so a logged-out user briefly gets an empty screen
		// before going home.
		if (Valredor.isLoggedOut())
		{
			goHome(false);
		}
		else
		{
			Account account = Valredor.getSession();
			LinearLayout upcomingTripsLayout = (LinearLayout) findViewById(R.id.upcoming_trips);

			List<Trip> upcoming = account.upcomingTrips;
			List<Trip> past = account.pastTrips;

			// Past trips are added to the same upcoming_trips container, after the upcoming ones.
			if (upcoming.size() + past.size() > 0)
			{
				for (Trip reservation : upcoming)
				{
					TripSummaryView summary = new TripSummaryView(this);
					summary.bind(this, reservation);
					upcomingTripsLayout.addView(summary);
				}
				for (Trip reservation : past)
				{
					TripSummaryView summary = new TripSummaryView(this);
					summary.bind(this, reservation);
					upcomingTripsLayout.addView(summary);
				}
			}
			else
			{
				// The placeholder is inflated without a parent, and its text is set to black.
				View noTrip = getLayoutInflater().inflate(R.layout.home_trips_none, null);
				TextView tv = (TextView) noTrip.findViewById(R.id.no_trips_text);
				tv.setTextColor(Color.BLACK);
				upcomingTripsLayout.addView(noTrip);
			}
		}
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent)
	{
		Valredor.logger.info("Received event: " + intent);
	}

	@Override
	protected final String[] getBroadcastActions()
	{
		return null;
	}

	public boolean onSearch(MenuItem item)
	{
		Intent intent = new Intent("com.valredor.rider.ShowTripLookup");
		launch(intent, false);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.mytrips, menu);
		return true;
	}

	@Override
	public final int getActivityId()
	{
		// This id identifies the screen through ActivityIdProvider.
		return R.id.mytrips_activity;
	}
}
