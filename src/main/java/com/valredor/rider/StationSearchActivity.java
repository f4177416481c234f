package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.ui.StationSearchBox;

/**
 * Station search screen with a search box in the action bar.
 */
public class StationSearchActivity extends BaseActivity {
    private SearchListener citiesFragment;

    private StationSearchBox searchBox;

    private MenuItem searchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("Stations");

        // Generate the content view programmatically
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added under the tag "cities" directly into the window content; no layout
        // is inflated. A fragment restored from the saved state is kept instead.
        citiesFragment = (SearchListener) fragmentManager.findFragmentByTag("cities");
        if (citiesFragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Setup the cities fragment
        citiesFragment = new CitySearchFragment();

        // Add the match list fragment
        fragmentTransaction.add(android.R.id.content, citiesFragment, "cities");

        // Commit the changes
        fragmentTransaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Removes the fragment on stop, together with the search box listener and loader cleanup
        // below. The state may already be saved by now.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Remove the match list fragment
        fragmentTransaction.remove(citiesFragment);

        // Commit the changes
        fragmentTransaction.commitAllowingStateLoss();

        if (searchBox != null) {
            // Detaching the listener stops the search box from forwarding text to the removed
            // fragment.
            searchBox.setListener(null);
        }
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
            searchMenuItem.setActionView(null);
        }
        // Clean up old data
        citiesFragment.getLoaderManager().destroyLoader(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchMenuItem = menu.add("Search")
            .setIcon(R.drawable.ic_action_search)
            .setActionView(R.layout.search_box)
            .setOnMenuItemClickListener(new SearchItemClickListener(this))
            .setOnActionExpandListener(new SearchExpandListener(this));
        // COLLAPSE_ACTION_VIEW lets the search box expand and collapse within the action bar.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Expand the box
        searchMenuItem.expandActionView();

        searchBox = (StationSearchBox) searchMenuItem.getActionView();
        // The box must be expanded and fetched before the listener is set, since getActionView
        // returns the inflated search_box layout.
        searchBox.setListener(citiesFragment);
        // An empty query is sent so the fragment receives an initial value before any typing.
        searchBox.notifyListener("");

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // No exit animation, matching the zero-animation launch from the picker.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back goes through finish so the exit animation override above always applies.
            finish();
            result = true;
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    public void favoriteClick(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        String stationCode = (String) view.getTag();

        ((StationListAdapter) citiesFragment.getListAdapter()).setFavorite(stationCode, isChecked);
        // Get the station summary for the toast message
        Station station = StationContentProvider.getStationSummary(this, stationCode);

        if (isChecked) {
            Toast.makeText(this, station.getLabel() + " "  + getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, station.getLabel() + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void handleBroadcast(Context packageContext, Intent intent) {
    }

    @Override
    protected final String[] getBroadcastActions() {
        return null;
    }

    public final boolean isPicker() {
        return getIntent().getBooleanExtra("isPicker", false);
    }
}
