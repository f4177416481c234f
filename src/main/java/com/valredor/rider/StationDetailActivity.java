/*
 * Shows one station, looked up by the "stationCode" intent extra, as a header plus two swipeable
 * panels: an info pager and an hours pager, each with its own title strip. A tab indicator bound
 * to a placeholder pager switches between the panels, and showInfoView and showHoursView set which
 * views are visible. Listeners built with this activity are attached to the tab and title
 * indicators; the fields infoPage, hoursPage and tabIndex are written by onSaveInstanceState and
 * read back in onCreate to restore the same pages and tab. The options menu toggles the station's
 * favorite flag, and other handlers open navigation, a map pin, or details or a dialog for a
 * tapped item.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.db.ViewTag;
import com.valredor.rider.ui.FormHelper;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Show details for a single station.
 */
public class StationDetailActivity extends BaseActivity {

    // Day names
    static String[] DAY_NAMES = {
            "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"
    };

    /**
     * The station referenced by the intent extras.
     */
    Station station;

    /**
     * Info page index saved under "stationInfoPage"; starts at 0.
     */
    int infoPage = 0;

    /**
     * Hours page index saved under "stationHoursPage"; starts at 0.
     */
    int hoursPage = 0;

    /**
     * Saved under "stationTab"; when read back in onCreate, 0 selects the info panel and any other
     * value the hours panel.
     */
    int tabIndex = 0;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The theme is set before setContentView so the inflated layout picks up its styles.
        setTheme(R.style.StationDetailTheme);
        setContentView(R.layout.station_detail);
        setTitle(R.string.station_detail_title);

        String stationCode = getIntent().getStringExtra("stationCode");
        // Everything below and every handler uses station without a null check, so the extra must
        // name a station the provider can return.
        station = StationContentProvider.getStation(this, stationCode);

        FormHelper form = getFormView();
        form.setText(R.id.station_header, station.getTitle());
        form.setText(R.id.station_header_name, station.name);
        form.setText(R.id.station_header_type, station.type);
        form.setText(R.id.station_header_address, station.getAddress());

        // When the maps library is unavailable, the map marker button is hidden.
        if (!Valredor.hasMapsLibrary) {
            form.hide(R.id.map_marker_button);
        }

        // Update last visited date
        StationContentProvider.updateLastVisited(this, station.code);

        // The header click listener is attached only in debug mode.
        if (Valredor.debugMode) {
            form.findView(R.id.station_header).setOnClickListener(new HeaderClickListener(this));
        }

        // Setup the ViewPagers
        // To force Android to use an indicator, we need to pass it a pager with some fake children!
        ViewPager emptyPager = (ViewPager) findViewById(R.id.pager_ignored);
        emptyPager.setAdapter(new EmptyPagerAdapter());

        // Setup the tab indicators
        TabPageIndicator stationPageTitles = (TabPageIndicator) findViewById(R.id.indicator);
        // The tab indicator takes its tabs from the placeholder pager; page changes on it go to
        // tabPageListener, built with this activity.
        stationPageTitles.setViewPager(emptyPager);
        InfoPageChangeListener tabPageListener = new InfoPageChangeListener(this);
        stationPageTitles.setOnPageChangeListener(tabPageListener);

        // Setup the info pager
        ViewPager infoPager = (ViewPager) findViewById(R.id.info_pager);
        InfoPagerAdapter infoPagerAdapter = new InfoPagerAdapter(getSupportFragmentManager(), station);
        infoPager.setAdapter(infoPagerAdapter);
        // The info pager starts at the adapter's initial page; the saved-state restore further
        // down may move it again.
        infoPager.setCurrentItem(infoPagerAdapter.getInitialPage(), false);
        // Setup the info pager title
        TitlePageIndicator infoPageTitles = (TitlePageIndicator) findViewById(R.id.info_panel);
        infoPageTitles.setFadingEdgeLength(20);
        infoPageTitles.notifyDataSetChanged();
        infoPageTitles.setHorizontalFadingEdgeEnabled(true);
        infoPageTitles.setViewPager(infoPager);

        // Setup the hours pager
        ViewPager hoursPager = (ViewPager) findViewById(R.id.hours_pager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        station.getHours();
        HoursPagerAdapter hoursPagerAdapter = new HoursPagerAdapter(this, fragmentManager);
        hoursPager.setAdapter(hoursPagerAdapter);
        hoursPager.setCurrentItem(hoursPagerAdapter.getInitialPage(), false);
        // Setup the hours pager title
        TitlePageIndicator hoursPageTitles = (TitlePageIndicator) findViewById(R.id.hours_panel);
        hoursPageTitles.setFadingEdgeLength(20);
        hoursPageTitles.setHorizontalFadingEdgeEnabled(true);
        hoursPageTitles.notifyDataSetChanged();
        hoursPageTitles.setViewPager(hoursPager);

        // Make page indication listeners to update the state variables
        infoPageTitles.setOnPageChangeListener(new InfoPanelListener(this));
        hoursPageTitles.setOnPageChangeListener(new HoursPanelListener(this));

        // Set default values
        int startInfoPage = infoPagerAdapter.getInitialPage();
        int startHoursPage = hoursPagerAdapter.getInitialPage();
        int startTab = 0;

        // Override values with state data
        if (savedState != null) {
            // Missing keys fall back to the adapters' initial pages and tab 0, so a bundle without
            // them behaves like a fresh start.
            startInfoPage = savedState.getInt("stationInfoPage", startInfoPage);
            startHoursPage = savedState.getInt("stationHoursPage", startHoursPage);
            startTab = savedState.getInt("stationTab", 0);
        }

        // Each pager and its title indicator are moved together so both show the same page.
        infoPager.setCurrentItem(startInfoPage, false);
        infoPageTitles.setCurrentItem(startInfoPage);
        hoursPager.setCurrentItem(startHoursPage, false);
        hoursPageTitles.setCurrentItem(startHoursPage);

        // Show the correct view
        if (startTab == 0) {
            showInfoView();
        }
        else {
            showHoursView();
        }

        // The tab indicator is moved after the matching panel is shown, keeping the selected tab
        // and the visible view in step.
        stationPageTitles.setCurrentItem(startTab);
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones read in onCreate.
        outState.putInt("stationHoursPage", hoursPage);
        outState.putInt("stationInfoPage", infoPage);
        outState.putInt("stationTab", tabIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item's title and icon reflect station.favorite: the "marked" string and
        // the filled icon when it is true.
        int title = R.string.station_not_marked_favorite;
        int icon = R.drawable.ic_action_favorite;
        if (station.favorite) {
            title = R.string.station_marked_favorite;
            icon = R.drawable.ic_action_favorite_on;
        }
        menu.add(title)
            .setIcon(icon)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item the base class does not consume is taken as the favorite toggle. The provider
        // is updated first, then the in-memory flag is flipped and invalidateOptionsMenu rebuilds
        // the item with the new title and icon. The method returns true in every case.
        if (!super.onOptionsItemSelected(item)) {
            if (!station.favorite) {
                StationContentProvider.setFavorite(this, station.code, true);
                Toast.makeText(this, station.getLabel() + " "  + getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            }
            else {
                StationContentProvider.setFavorite(this, station.code, false);
                Toast.makeText(this, station.getLabel() + " " + getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
            }
            station.favorite = !station.favorite;
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Each view item can show amenity details, an info page or a dialog.
     * An item with an amenity set for the tag shows the amenity details, one with an info page
     * set loads the info page. Otherwise a dialog will be displayed with the tag's title and message.
     * @param v The view that was clicked
     */
    @Override
    public void showMessage(View v) {
        // Views routed here need a ViewTag as their tag; any other tag type fails this cast.
        ViewTag data = (ViewTag) v.getTag();
        if (data.amenity != null) { // amenity link
            Valredor.showAmenityDetails(this, data.amenity);
        }
        else {
            if (data.infoPage != null) { // Info page
                Valredor.showInfoPage(this, data.infoPage);
            }
            else { // Open a dialog
                Valredor.showHtmlDialog(this, data.title, data.message);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected final void handleBroadcast(Context packageContext, Intent intent) {
        // Do nothing
    }

    @Override
    protected final String[] getBroadcastActions() {
        // An empty array: this screen lists no broadcast actions, which matches the empty
        // handleBroadcast.
        return new String[0];
    }

    public void onNavigatePressed(View view) {
        // Use google nav
        android.net.Uri uri = android.net.Uri.parse( "google.navigation:q=" + station.getNavigationQuery() );
        // The navigation query is appended to "google.navigation:q=" without encoding. If no
        // installed app handles the ACTION_VIEW intent, startActivity throws
        // ActivityNotFoundException.
        Intent navigation = new Intent(Intent.ACTION_VIEW, uri);
        this.startActivity(navigation);
    }

    public void onMapPressed(View view) {
        // For example, city "Springfield", state "IL", code "SPI" and display name "Springfield"
        // give "Springfield, IL [SPI] - Springfield".
        String label = station.city + ", " + station.state + " [" + station.code + "] - " + station.getDisplayName();
        // Open the location in Google maps
        android.net.Uri uri = android.net.Uri.parse("geo:0,0?q=" + station.latitude +"," + station.longitude + " (" + label + ")");
        Intent googleMaps = new Intent(Intent.ACTION_VIEW, uri);
        // The geo:0,0?q=lat,lon (label) form asks for a pin at those coordinates with the label.
        // setClassName pins the intent to the Maps activity, so no other geo handler is offered.
        googleMaps.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        this.startActivity(googleMaps);
    }

    final void showInfoView() {
        TextView infoMessage = (TextView) findViewById(R.id.info_message);
        // The message view is hidden, though its text is still reset to the no-info string.
        infoMessage.setVisibility(View.GONE);
        infoMessage.setText(getString(R.string.no_info));

        // The locals named infoPager and infoPanel here hold the hours views and are hidden; those
        // named hoursPager and hoursPanel below hold the info views and are shown.
        View infoPager = findViewById(R.id.hours_pager);
        infoPager.setVisibility(View.GONE);
        View infoPanel = findViewById(R.id.hours_panel);
        infoPanel.setVisibility(View.GONE);

        View hoursPager = findViewById(R.id.info_pager);
        hoursPager.setVisibility(View.VISIBLE);
        View hoursPanel = findViewById(R.id.info_panel);
        hoursPanel.setVisibility(View.VISIBLE);
    }

    final void showHoursView() {
        // Show/hide the hours pager and panel correctly
        TextView infoMessage = (TextView) findViewById(R.id.info_message);
        infoMessage.setVisibility(View.GONE);

        // With zero hours entries, the hours pager and strip are hidden and the no_hours message
        // is shown in their place. The info views are hidden in either case; the locals named
        // hoursPager and hoursPanel below hold them.
        if (station.getHours().size() > 0) {
            // Only show tabs if we have some content
            View infoPager = findViewById(R.id.hours_pager);
            infoPager.setVisibility(View.VISIBLE);
            View infoPanel = findViewById(R.id.hours_panel);
            infoPanel.setVisibility(View.VISIBLE);
        }
        else {
            View infoPager = findViewById(R.id.hours_pager);
            infoPager.setVisibility(View.GONE);
            View infoPanel = findViewById(R.id.hours_panel);
            infoPanel.setVisibility(View.GONE);
            // Show message
            infoMessage.setText(getString(R.string.no_hours));
            infoMessage.setVisibility(View.VISIBLE);
        }

        View hoursPager = findViewById(R.id.info_pager);
        hoursPager.setVisibility(View.GONE);
        View hoursPanel = findViewById(R.id.info_panel);
        hoursPanel.setVisibility(View.GONE);
    }

    /**
     * A space replaces each zero-width boundary matched by the three alternatives: between an
     * uppercase letter and a following uppercase-lowercase pair, before an uppercase letter that
     * follows a non-uppercase character, and between a letter and a non-letter. For "HTMLParser2",
     * the L|P boundary matches the first rule and r|2 the third, giving "HTML Parser 2".
     */
    public static String splitCamelCase(String s) {
        return s.replaceAll(
                String.format("%s|%s|%s",
                        "(?<=[A-Z])(?=[A-Z][a-z])",
                        "(?<=[^A-Z])(?=[A-Z])",
                        "(?<=[A-Za-z])(?=[^A-Za-z])"
                ),
                " "
        );
    }
}
