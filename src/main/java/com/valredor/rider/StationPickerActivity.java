/*
 * Lists stations in three tabs (my stations, city, state/province) and can also run as a picker
 * that hands the chosen station back to its caller. onSearchRequested opens the search screen for
 * a result, with request code 1001 and the same isPicker extra; an OK result is passed straight
 * through with setResult and this screen finishes. If there are no recent stations, onCreate sets
 * pendingTabSelect, and the next onResume switches to the city tab. The last attached fragment is
 * kept as tabFragment, and favoriteClick stores the favorite through its list adapter.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;

/**
 * Tabbed station list by saved stations, city and state/province.
 */
public class StationPickerActivity extends TabbedActivity {
    /**
     * Set on each fragment attach; it is null until a tab fragment attaches, and favoriteClick
     * reads its list adapter.
     */
    private SearchListener tabFragment;

    /**
     * Set in onCreate and consumed once in onResume.
     */
    private boolean pendingTabSelect = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Map item is added only when the maps library is present.
        if (Valredor.hasMapsLibrary) {
            menu.add("Map")
                    .setIcon(R.drawable.ic_action_map)
                    .setOnMenuItemClickListener(new MapMenuClickListener(this))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        menu.add("Search")
            .setIcon(R.drawable.ic_action_search)
            .setOnMenuItemClickListener(new SearchMenuClickListener(this))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Clear Recents never shows as an action; it appears only in the overflow menu.
        menu.add("Clear Recents")
            .setOnMenuItemClickListener(new ClearRecentsClickListener(this))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // The search screen receives this screen's picker flag. Request code 1001 is matched in
        // onActivityResult, and overridePendingTransition(0, 0) suppresses the switch animation.
        Intent intent = new Intent("com.valredor.rider.ShowStationSearch");
        intent.putExtra("isPicker", isPicker());
        startActivityForResult(intent, 1001);
        overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.stations_title);

        // Build the tabs
        addTab(R.string.tab_my_stations, MyStationsFragment.class, savedInstanceState);
        addTab(R.string.tab_city, CityListFragment.class, savedInstanceState);
        addTab(R.string.tab_state_province, StateListFragment.class, savedInstanceState);

        // No recent stations means the city tab, index 1 and the second one added, is selected on
        // resume.
        if (StationContentProvider.countRecentStations(this) == 0) {
            pendingTabSelect = true;
        }
    }

    /**
     * Determines the mode the activity runs in.
     * @return TRUE if launched in picker mode, false if this is a normal user requested station list.
     */
    public final boolean isPicker() {
        return getIntent().getBooleanExtra("isPicker", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingTabSelect) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.selectTab(actionBar.getTabAt(1));
            pendingTabSelect = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1001 is forwarded; the caller receives the search screen's
        // data unchanged and this screen closes.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1001) {
                // Pass the intent to the calling activity
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected final void onFragmentAttached(Fragment fragment) {
        // Every tab fragment must implement SearchListener, or this cast fails.
        tabFragment = (SearchListener) fragment;
    }

    /**
     * On detach, the fragment is notified with null, which the existing comment describes as
     * clearing the search text.
     */
    @Override
    protected final void onFragmentDetached(Fragment fragment) {
        // Clear the search text
        ((SearchListener) fragment).notifyListener(null);
    }

    @Override
    protected final void handleBroadcast(Context packageContext, Intent intent) {
    }

    @Override
    protected final String[] getBroadcastActions() {
        return new String[0];
    }

    public void favoriteClick(View view) {
        // The CheckBox's tag holds the station code. The adapter is updated before the summary
        // lookup, which is used only for the toast text.
        boolean isChecked = ((CheckBox) view).isChecked();
        String stationCode = (String) view.getTag();

        ((StationListAdapter) tabFragment.getListAdapter()).setFavorite(stationCode, isChecked);
        // Get the station summary for the toast message
        Station station = StationContentProvider.getStationSummary(this, stationCode);

        if (isChecked) {
            Toast.makeText(this, station.getLabel() + " "  + getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, station.getLabel() + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
        }
    }
}
