/*
 * Robolectric tests for train status, the station picker, search and map screens, and a station's
 * details, run against the stub servers after a full start has synced the stations. The h1600dp
 * qualifier gives a screen tall enough that each list lays out every row, so rows can be read from
 * the list's children. freshProcess clears StatusActivity's static choices through reflection, so
 * earlier tests cannot pre-fill them. The helpers at the end replay a user's actions. tap finds a
 * view by its text and follows it to the next screen, and menu fills a RoboMenu from the screen.
 * open and done pass a for-result request to a new screen and hand its result back to the caller,
 * and list and rows read the shown ListView once its loader has delivered.
 */
package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.InfoJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.StationMapActivity;
import com.valredor.rider.StationPickerActivity;
import com.valredor.rider.StationSearchActivity;
import com.valredor.rider.StatusActivity;
import com.valredor.rider.db.StationContentProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Train status (J23), the station lists (J24) and a station's details (J25), from the home screen
 * against the stub servers, with the stations synced at start. A tall screen shows whole lists.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "h1600dp")
public class StatusStationJobsTest {
    /** A new process: the status screen keeps its choices in statics. */
    @Before
    public void freshProcess() throws Exception {
        // The fields are static, so set is given a null target. A renamed field makes
        // getDeclaredField throw, which fails every test here.
        for (String name : new String[] {"trainNumber", "fromStationName", "fromStationCode", "toStationName", "toStationCode"}) {
            Field field = StatusActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Covers a status search by train number, then one by stations, then a journey's details and a
     * station reached from them.
     */
    @Test
    public void trainStatusByNumberThenByStationsToADetailAndAStation() {
        // tap returns the screen the button opened; here that is the status screen.
        Activity status = tap(home(), "Train status");
        // pick opens the station picker for the field and returns its choice to the status screen.
        pick(status, R.id.status_train_number_station, "HBC");
        ((TextView) status.findViewById(R.id.status_train_number_train_number)).setText("9999");
        Activity results = tap(status, "Check status");
        // Train 9999 comes from res/raw: one journey, shown as its segments with their status.
        assertTrue(AppHost.texts(results).containsAll(Arrays.asList("By Train Number", "9999 Harbor Line", "On time",
            "5 minutes late", "Northgate")));

        // The origin carries over to the other tab.
        tap(status, "From / To");
        // Only the destination is picked here; the origin must come from the train-number tab.
        pick(status, R.id.status_from_to_to_station, "NGT");
        status.findViewById(R.id.tab_from_to_departure).performClick();
        results = tap(status, "Check status");
        assertTrue(AppHost.texts(results).containsAll(Arrays.asList("By Stations", "Departing", "101 Coast Express",
            "109 Coast Express")));

        ((ListView) results.findViewById(R.id.journey_list)).performItemClick(null, 1, 1);
        // Position 1 is the second journey, so the detail shows train 103 and not the first row's
        // 101.
        Activity detail = AppHost.next();
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.containsAll(Arrays.asList("103 Coast Express", "9:00 AM", "Millbrook", "10:15 AM", "11:10 AM")));
        assertTrue(!texts.contains("101 Coast Express"));

        ((ListView) detail.findViewById(R.id.segment_list)).getChildAt(0).findViewById(R.id.destination_block).performClick();
        // Tapping the first segment's destination block opens that station's details, whose first
        // text is its title.
        assertEquals("Bayview, NY", AppHost.texts(AppHost.next()).get(0));
    }

    /**
     * Each tap on Check status shows the message for the first thing still missing. The test fills
     * one gap at a time, ending with origin and destination both HBC.
     */
    @Test
    public void statusSearchesAskForWhatIsMissing() {
        Activity status = tap(home(), "Train status");
        assertTrue(check(status).contains(status.getString(R.string.train_status_missing_station_message)));
        tap(status, "From / To");
        assertTrue(check(status).contains(status.getString(R.string.train_status_missing_origin_message)));
        pick(status, R.id.status_from_to_from_station, "HBC");
        assertTrue(check(status).contains(status.getString(R.string.train_status_missing_destination_message)));
        pick(status, R.id.status_from_to_to_station, "HBC");
        assertTrue(check(status).contains(status.getString(R.string.train_status_same_from_to_message)));
        // Back on the train-number tab, no number has been entered, so that message is reported.
        tap(status, "Train Number");
        assertTrue(check(status).contains(status.getString(R.string.train_status_missing_number_message)));
    }

    @Test
    public void anUnknownTrainShowsTheServersMessage() {
        // 4242 has no timetable entry on the stub server, so the server's message is shown in a
        // dialog.
        Activity status = tap(home(), "Train status");
        pick(status, R.id.status_train_number_station, "HBC");
        ((TextView) status.findViewById(R.id.status_train_number_train_number)).setText("4242");
        tap(status, "Check status");
        assertTrue(dialog().contains("There is no train 4242 in the timetable."));
    }

    /**
     * Covers the tabs, favourites, search, recents and clearing them, then using the picker to
     * fill a fare search's origin.
     */
    @Test
    public void stationListsFavouritesSearchRecentsAndPickingForFares() {
        Activity home = home();
        Activity picker = tap(home, "Stations");
        // Without recent stations the city tab opens.
        assertEquals("Bayview (BYV)", rows(picker).get(0));
        // The row's checkbox toggles the favourite and reports it in a toast.
        row(picker, "Lakeside (LKS)").findViewById(android.R.id.checkbox).performClick();
        assertEquals("Lakeside (LKS) added to My Stations", ShadowToast.getTextOfLatestToast());
        tap(picker, "State / Province");
        assertEquals(Arrays.asList("Central Junction (CJN)", "Millbrook (MLB)"), rows(picker).subList(0, 2));

        // Search is started for a result from the picker's menu; open runs it as its own screen.
        Activity search = open(picker, "Search");
        ((TextView) search.findViewById(R.id.searchEditText)).setText("brid");
        assertEquals(Arrays.asList("Stonebridge (SBG)"), rows(search));
        choose(search, "Stonebridge (SBG)");
        assertEquals("Stonebridge, MA", AppHost.texts(AppHost.next()).get(0));
        // The search screen is finished by hand so the test can go back to the picker.
        search.finish();

        tap(picker, "My Stations");
        // Lakeside is the favourite and Stonebridge the recent station from the search. Clearing
        // recents leaves only the favourite.
        assertEquals(Arrays.asList("Lakeside (LKS)", "Stonebridge (SBG)"), rows(picker));
        menu(picker, "Clear Recents");
        assertEquals(Arrays.asList("Lakeside (LKS)"), rows(picker));

        // Picking for a fare search, through the picker's search.
        Activity fares = tap(home, "Buy tickets");
        fares.findViewById(R.id.from_station).performClick();
        // The field's click has already requested the picker, so no menu item is passed.
        picker = open(fares, null);
        search = open(picker, "Search");
        ((TextView) search.findViewById(R.id.searchEditText)).setText("north");
        choose(search, "Northgate (NGT)");
        // Results travel back in order: from search to picker, then from picker to the fare
        // screen.
        done(picker, search);
        done(fares, picker);
        assertEquals("Northgate", ((TextView) fares.findViewById(R.id.from_station)).getText().toString());
    }

    @Test
    public void theMapShowsTheStationsWithinTwoDegrees() {
        // Every provider is enabled and reports the same last location, so the map starts there
        // whichever provider it reads.
        Activity home = home();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager location = shadowOf(manager);
        for (String provider : manager.getAllProviders()) {
            location.setProviderEnabled(provider, true);
            location.setLastKnownLocation(provider, at(43.5, -72.9));
        }
        Activity picker = tap(home, "Stations");
        menu(picker, "Map");
        MapView map = (MapView) AppHost.next().findViewById(R.id.mapview);
        // Latitude 41.5 to 45.5: the eight stations north of Central Junction.
        assertEquals("43500000,-72900000", map.getMapCenter().toString());
        assertEquals(8, ((ItemizedOverlay) map.getOverlays().get(0)).size());

        // A new fix at 41.0, -74.0 covers latitudes 39.0 to 43.0, and all twelve stations then
        // show. There is still one overlay, so the old one was replaced, not stacked.
        location.simulateLocation(at(41.0, -74.0));
        AppHost.idle();
        assertEquals(1, map.getOverlays().size());
        assertEquals(12, ((ItemizedOverlay) map.getOverlays().get(0)).size());
    }

    /** J24: the home key on the search screen stops it without a crash, and closing its box ends it. */
    @Test
    public void theHomeKeyOnTheSearchScreenEndsIt() {
        // A full start first, so the stations are in the provider.
        home();
        ActivityController<StationSearchActivity> search = Robolectric.buildActivity(StationSearchActivity.class,
            new Intent("com.valredor.rider.ShowStationSearch")).setup();
        // Pausing and stopping is what the home key does to the screen; it must end up finishing.
        search.pause().stop();
        assertTrue(search.get().isFinishing());
    }

    /** J24: the search screen made again from its saved state shows one list, the one searched. */
    @Test
    public void aRestoredSearchScreenShowsOneList() {
        // State saved by one instance is restored into a second. One child under content shows the
        // restore did not add a second list.
        home();
        Intent intent = new Intent("com.valredor.rider.ShowStationSearch");
        Bundle state = new Bundle();
        Robolectric.buildActivity(StationSearchActivity.class, intent).setup().saveInstanceState(state);
        Activity search = Robolectric.buildActivity(StationSearchActivity.class, intent).setup(state).get();
        assertEquals(1, ((ViewGroup) search.findViewById(android.R.id.content)).getChildCount());
        ((TextView) search.findViewById(R.id.searchEditText)).setText("brid");
        assertEquals(Arrays.asList("Stonebridge (SBG)"), rows(search));
    }

    /** J24: leaving the map ends its location updates. */
    @Test
    public void leavingTheMapEndsItsLocationUpdates() {
        // With providers enabled, the map registers exactly one location listener. After finish
        // and the lifecycle through destroy, none may remain.
        Activity home = home();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, true);
        }
        ActivityController<StationMapActivity> map = Robolectric.buildActivity(StationMapActivity.class,
            new Intent("com.valredor.rider.ShowStationMap")).setup();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        map.get().finish();
        map.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /** J24: after a restore, the tab the user picks is still picked when the user comes back. */
    @Test
    public void aPickedTabStaysAfterARestore() {
        // The picker is recreated before a tab is picked, then stopped and resumed. Index 2 is
        // State / Province.
        home();
        ActivityController<StationPickerActivity> picker = Robolectric.buildActivity(StationPickerActivity.class,
            new Intent("com.valredor.rider.ShowStationPicker")).setup();
        picker.recreate();
        tap(picker.get(), "State / Province");
        picker.pause().stop().restart().resume();
        assertEquals(2, picker.get().getSupportActionBar().getSelectedNavigationIndex());
    }

    /**
     * Covers the info and hours pagers, the favourite toggle, navigation and map intents, and info
     * links and popups.
     */
    @Test
    public void stationDetailsPagesFavouriteDirectionsAndLinks() {
        Activity picker = tap(home(), "Stations");
        choose(picker, "Central Junction (CJN)");
        Activity station = AppHost.next();
        // The first four texts are the title, name, station kind and the address block.
        assertEquals(Arrays.asList("Central Junction, CT", "Central Junction", "Station with ticket office",
            "200 Junction Avenue\nCentral Junction, CT 06450"), AppHost.texts(station).subList(0, 4));
        ViewPager info = (ViewPager) station.findViewById(R.id.info_pager);
        assertEquals(Arrays.asList("Address", "Station", "Ticketing", "Baggage", "Accessibility", "Parking & Transit"),
            titles(info));
        // The Hours tab hides the info pager and shows its own pager.
        tap(station, "Hours");
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(Arrays.asList("Station", "Ticket office"), titles((ViewPager) station.findViewById(R.id.hours_pager)));
        assertTrue(AppHost.texts(station).contains("Daily 04:00 - 01:00"));

        // Add and remove change the favourite flag stored in the provider, not just the menu
        // title.
        menu(station, "Add to My Stations");
        assertEquals("Central Junction (CJN) added to My Stations", ShadowToast.getTextOfLatestToast());
        assertTrue(StationContentProvider.getStation(station, "CJN").favorite);
        menu(station, "Remove from My Stations");
        assertTrue(!StationContentProvider.getStation(station, "CJN").favorite);

        // Both intents carry the station's coordinates; the map query adds the title and code.
        assertEquals("google.navigation:q=41.453,-73.4101", started(station, "Navigate").getDataString());
        assertTrue(started(station, "Map").getDataString().startsWith("geo:0,0?q=41.453,-73.4101 (Central Junction, CT [CJN]"));

        // Page indexes follow the titles above: 1 is Station, 2 Ticketing and 5 Parking & Transit.
        tap(station, "Info");
        info.setCurrentItem(1);
        assertTrue(started(station, "Free Wi-Fi").getDataString().endsWith("AmenitiesDetailJSON&AmenitiesList=wifi"));
        info.setCurrentItem(2);
        assertTrue(started(station, "eTicket boarding").getDataString().endsWith("InfoPageJSON&cid=ETK"));
        // Sections with a popup text (kept from Fairhaven's details) show it.
        info.setCurrentItem(5);
        tap(station, "Car rental");
        assertTrue(dialog().contains("Station parking is free for ticket holders for up to 7 days."));
    }

    @Test
    public void aStationWithoutHoursSaysSo() {
        home();
        // SMT has no hours, so the Hours tab shows the no_hours text instead.
        Activity station = AppHost.start(new Intent("com.valredor.rider.ShowStationDetails").putExtra("stationCode", "SMT"));
        tap(station, "Hours");
        assertTrue(AppHost.texts(station).contains(station.getString(R.string.no_hours)));
    }

    // ---- a user's taps

    private static Activity home() {
        // Unlike StartJobsTest, this class has no @Before that restores the servers, so home()
        // does it.
        AppHost.online();
        return BookingJobsTest.home();
    }

    /** Taps the text (a button, a tab) and follows to the screen it opens, if any. */
    private static Activity tap(Activity screen, String text) {
        // find, from InfoJobsTest, locates the view showing this text.
        View view = find(screen.getWindow().getDecorView(), text);
        // An action bar tab's text sits in its tab view.
        (view.isClickable() ? view : (View) view.getParent()).performClick();
        // idle lets the click's work finish; next may return null when the tap opens no screen.
        AppHost.idle();
        return AppHost.next();
    }

    /**
     * For taps that start another app's screen, the started intent is returned rather than an
     * activity.
     */
    private static Intent started(Activity screen, String text) {
        find(screen.getWindow().getDecorView(), text).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the options menu item: its own listener, else the screen's item handler. */
    private static void menu(Activity screen, String title) {
        // A new RoboMenu is filled through onCreatePanelMenu, so it matches what the screen would
        // show at this moment.
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                ((RoboMenuItem) item).click();
                // Both the item's own click and the screen's item handler are called, so an item
                // handled in either place acts.
                screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                AppHost.idle();
                return;
            }
        }
        // No item had this exact title.
        throw new AssertionError("No menu item " + title);
    }

    /** Opens the screen the caller asks a result from (after the menu item, when given). */
    private static Activity open(Activity caller, String menuTitle) {
        // A null title means the caller's own click has already made the request.
        if (menuTitle != null) {
            menu(caller, menuTitle);
        }
        // Takes the for-result request, then drains the matching plain entry so later checks of
        // started activities do not see it.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        // The request is copied into a new intent before AppHost starts the screen from it.
        return AppHost.start(new Intent(request));
    }

    /** Hands the finished screen's result back to its caller. */
    private static void done(Activity caller, Activity screen) {
        // A result is only handed back once the screen has finished.
        assertTrue(screen.isFinishing());
        // An intent with the request's action stands for the original request, so the shadow can
        // match it to its request code.
        shadowOf(caller).receiveResult(new Intent(screen.getIntent().getAction()), shadowOf(screen).getResultCode(),
            shadowOf(screen).getResultIntent());
        AppHost.idle();
    }

    /** Picks the station in the picker the field opens. */
    private static void pick(Activity caller, int field, String code) {
        // The field's click requests the picker, which open then shows.
        caller.findViewById(field).performClick();
        Activity picker = open(caller, null);
        ListView list = list(picker);
        for (int i = 0; i < list.getCount(); i++) {
            // Column 0 of each row's cursor is the station code; every row with a matching code is
            // clicked.
            if (code.equals(((Cursor) list.getItemAtPosition(i)).getString(0))) {
                list.performItemClick(null, i, i);
            }
        }
        done(caller, picker);
    }

    /**
     * The position comes from the row labels, and the row's view is passed along with it.
     */
    private static void choose(Activity screen, String label) {
        ListView list = list(screen);
        list.performItemClick(row(screen, label), rows(screen).indexOf(label), 0);
    }

    /**
     * The label's text view sits inside the row, so its parent is the row view.
     */
    private static View row(Activity screen, String label) {
        return (View) find(list(screen), label).getParent();
    }

    /** The shown station list, once its loader has delivered. */
    private static ListView list(Activity screen) {
        // settle lets the list's loader deliver before the list is read.
        AppHost.settle();
        View view = screen.getWindow().getDecorView();
        List<View> views = new ArrayList<View>(Arrays.asList(view));
        // Breadth-first search from the window's root for the first ListView that is shown. Lists
        // on hidden tabs are skipped.
        while (!(view = views.remove(0)).isShown() || !(view instanceof ListView)) {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return (ListView) view;
    }

    /**
     * Only rows that are laid out are children, which is why the tall screen is needed to read
     * whole lists.
     */
    private static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /**
     * Taps Check status and returns the texts of the dialog it shows.
     */
    private static String check(Activity status) {
        tap(status, "Check status");
        return dialog();
    }

    /**
     * Joins the shown texts of the latest dialog with List.toString, so callers match with
     * contains.
     */
    private static String dialog() {
        List<String> texts = new ArrayList<String>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first, parents before children, keeping only TextViews that are shown.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Page titles come from the pager's adapter, so pages not yet created count too.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * The GPS provider name only labels the fix; tests give the same fix to every provider.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
