/*
 * Shows fare results for one leg of the shared itinerary. The LegReturn extra picks the outbound
 * or the return leg. Each resume puts in a new FareResultsFragment and each pause removes it. The
 * fragment gets its FarePlan from a response stored on the intent or from a LookupFarePlan service
 * request, whose reply comes to handleBroadcast. A reply can move the itinerary's departure time
 * and rebind the header. Nothing is laid out or loaded while requireItinerary returns true.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.ui.HeaderBinder;

public class FareResultsActivity extends BaseActivity {
	/**
	 * Replaced on every resume, so handleBroadcast always works with the fragment of the current
	 * resume.
	 */
	FareResultsFragment resultsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!requireItinerary()) {
			setTitle(R.string.faresearch_title);
			setContentView(R.layout.fare_results);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		resultsFragment = new FareResultsFragment(); 
		// Allowing state loss lets the swap commit in onResume even if state has already been
		// saved.
		ft.replace(R.id.layout_body, resultsFragment, "fare_results");
		ft.commitAllowingStateLoss();
		
		if (!requireItinerary()) {
			boolean leg2 = getIntent().getBooleanExtra("LegReturn", false);
			HeaderBinder.bind(this, "Departing", findViewById(R.id.header), Valredor.getItinerary().getFareQuery(), leg2);
			
			Bundle bundle = getIntent().getExtras();
			// A stored response is used directly. Only a ShowFareResults launch without one starts
			// a lookup; any other action does neither.
			if (Valredor.hasResponse(getIntent())) {
				FarePlan farePlan = (FarePlan)requireData(getIntent());
				if (farePlan != null) {
					resultsFragment.setFarePlan(farePlan, leg2);
					setupSortSpinner();
				}
			} else if (getIntent().getAction().equals("com.valredor.rider.ShowFareResults")) {
				ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupFarePlan");
				intent.copyRequestId(getIntent());
				intent.putExtras(bundle);
				startService(intent);
			}
		}
	}
	
	/**
	 * Swaps the title for a list-navigation spinner of sort options whose selections go to
	 * resultsFragment, so resultsFragment must already be set; onResume assigns it before any call
	 * here.
	 */
	private void setupSortSpinner() {
		ActionBar actionbar = getSupportActionBar();
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionbar.getThemedContext(), 
				R.array.fare_search_sort, 
				R.layout.actionbar_spinner);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionbar.setListNavigationCallbacks(adapter, resultsFragment);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// Detaches and removes the fragment so the next onResume can add a fresh one without a
		// duplicate.
		ft.detach(resultsFragment);
		ft.remove(resultsFragment);
		ft.commit();
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("com.valredor.rider.FareSearchFailed")) {
			if (intent.hasExtra("error")) {
				// When the failure carries an error message, it is shown with its errorCode;
				// otherwise the generic fare-search strings are used.
				String code = intent.getExtras().getString("errorCode");
				
				Valredor.showMessageDialog(this, intent.getStringExtra("error"), code, true);
			} else {
				Valredor.showResourceDialog(this, R.string.fare_search_error_title, R.string.fare_search_error_message, true);
			}
		} else if (intent.getAction().equals("com.valredor.rider.LookupFarePlanResponse")) {
			// The spinner is set up even when the result below turns out to be null.
			setupSortSpinner();
			FarePlan result = (FarePlan)requireData(intent);
			if (result != null && !requireItinerary()) {
				// An adjusted departure is written back to the return or outbound field, chosen by
				// LegReturn, and the header is rebound so it shows the new time.
				if (result.isDepartureAdjusted()) {
					Valredor.showResourceDialog(this, R.string.error_title, R.string.adjusted_departure, false);
					boolean leg2 = getIntent().getBooleanExtra("LegReturn", false);
					if (leg2) {
						Valredor.getItinerary().getFareQuery().returnDeparture = result.getAdjustedDeparture(); 
					} else {
						Valredor.getItinerary().getFareQuery().outboundDeparture = result.getAdjustedDeparture();
					}
					HeaderBinder.bind(this, "Departing", findViewById(R.id.header), Valredor.getItinerary().getFareQuery(), leg2);
				}
				// Warns only for round trips where the plan reports an unavailable portion.
				if (Valredor.getItinerary().isRoundTrip() && result.hasUnavailablePortion()) {
					Valredor.showResourceDialog(this, R.string.error_title, R.string.one_portion_unavailable, false);
				}
					
				resultsFragment.setFarePlan(result, getIntent().getBooleanExtra("LegReturn", false));
				// Sorts by option index 1 only when the fragment is attached to an activity.
				if (resultsFragment.getActivity() != null) {
					resultsFragment.sortResults(1);
				}
			}
		}
	}

	@Override
	public void showAmenityDetails(View view) {
		// The tag holds the amenity string passed to the details dialog.
		Valredor.showAmenityDetails(this, (String)view.getTag());
	}

	@Override
	protected final String[] getBroadcastActions() {
		return new String[] {
			"com.valredor.rider.LookupFarePlanResponse",
			"com.valredor.rider.FareSearchFailed"
		};
	}

}
