/*
 * Exercises StationContentProvider's static helpers against the provider that setUp registers
 * under its authority. saveStation turns a stationDetail JSON payload into a row, and getStation
 * and getStationSummary read it back. The content resolver can also query the row directly by
 * column. syncStations deletes rows whose codes are missing from a list and starts update services
 * for codes it does not yet hold. detail builds its payload by concatenating strings, so the
 * values passed in must not contain quotes.
 */
package com.valredor.rider.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.valredor.rider.HostRunner;
import com.valredor.rider.model.JsonPayload;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider stores, finds and syncs stations in the table DatabaseHelper creates.
 */
@RunWith(HostRunner.class)
public class StationContentProviderTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registering the provider under this authority lets both the static helpers and the
        // content resolver reach it through CONTENT_URI.
        Robolectric.setupContentProvider(StationContentProvider.class, "com.valredor.rider.stationprovider");
    }

    /**
     * All stations built here share one address, one zip code and one opening-hours entry. Only
     * the code, name, city, state and position vary.
     */
    private static JsonPayload detail(String code, String name, String city, String state, double lat, double lon) {
        return new JsonPayload("{\"stationDetail\":{\"stationCode\":\"" + code + "\",\"stationName\":\"" + name
                + "\",\"stationType\":\"Station\",\"address1\":\"1 Main St\",\"city\":\"" + city + "\",\"state\":\"" + state
                + "\",\"zipCode\":\"10001\",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\",\"mapZoomLevel\":\"15\","
                + "\"wifiPopupText\":\"<p>Free</p>\",\"hours\":[{\"label\":\"Station\",\"open\":\"05:00\",\"close\":\"23:00\"}]}}");
    }

    @Test
    public void recordsTheDatabaseUpgrade() {
        new DatabaseHelper(context);
        // Building the helper alone is expected to write 5 under last_db_upgrade. The default of 0
        // would show that nothing was recorded.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context).getInt("last_db_upgrade", 0));
    }

    @Test
    public void storesAndFindsStations() {
        StationContentProvider.saveStation(context, detail("HBC", "Harbor City Union Station", "Harbor City", "NY", 40.7506, -73.9935), "2024-01-01T00:00:00");

        Station station = StationContentProvider.getStation(context, "HBC");
        assertEquals("Harbor City Union Station", station.name);
        // The title joins city and state with a comma.
        assertEquals("Harbor City, NY", station.getTitle());
        // The address puts the address line, a newline, then city, state and zip code.
        assertEquals("1 Main St\nHarbor City, NY 10001", station.getAddress());
        assertEquals(40.7506, station.latitude, 1e-9);
        assertEquals(1, station.getHours().size());
        // The stored json keeps no key containing "PopupText", so the wifiPopupText field is
        // dropped on save.
        assertFalse(station.json.contains("PopupText"));

        // The station code serves as the row's _id. state_full holds the spelled-out state, "New
        // York" for "NY".
        Cursor cursor = context.getContentResolver().query(StationContentProvider.CONTENT_URI, new String[] { "state_full" }, "_id=?", new String[] { "HBC" }, null);
        assertTrue(cursor.moveToNext());
        assertEquals("New York", cursor.getString(0));
        cursor.close();

        // A saved station starts out as not a favorite.
        assertFalse(StationContentProvider.getStationSummary(context, "HBC").favorite);
        StationContentProvider.setFavorite(context, "HBC", true);
        assertTrue(StationContentProvider.getStationSummary(context, "HBC").favorite);
        // The one station saved in this test is counted by countRecentStations.
        assertEquals(1, StationContentProvider.countRecentStations(context));

        // The bounds run longitude, latitude, longitude, latitude. The box from -75 to -73 and 40
        // to 41 contains 40.7506, -73.9935, while the second box lies well to the south-west.
        assertEquals(1, StationContentProvider.getStationsInBounds(context, -75, 40, -73, 41).size());
        assertEquals(0, StationContentProvider.getStationsInBounds(context, -80, 30, -78, 32).size());
        // An unknown code gives null rather than an empty summary.
        assertNull(StationContentProvider.getStationSummary(context, "XXX"));
        // CBN was never saved here, yet getStation returns a CbnStation for it.
        assertTrue(StationContentProvider.getStation(context, "CBN") instanceof CbnStation);
    }

    @Test
    public void syncDropsInactiveStationsAndRequestsNewOnes() {
        StationContentProvider.saveStation(context, detail("HBC", "Harbor City Union Station", "Harbor City", "NY", 40.75, -73.99), "2024-01-01T00:00:00");
        StationContentProvider.saveStation(context, detail("NGT", "Union Station", "Washington", "DC", 38.89, -77.0), "2024-01-01T00:00:00");

        // HBC is listed with the same modified stamp it was saved with, BOS is new, and NGT is
        // absent.
        StationContentProvider.syncStations(context, new JsonPayload("{\"stationCodes\":["
                + "{\"stationCode\":\"HBC\",\"dateModified\":\"2024-01-01T00:00:00\"},"
                + "{\"stationCode\":\"BOS\",\"dateModified\":\"2024-01-02T00:00:00\"}]}"));

        assertTrue(StationContentProvider.getStationSummary(context, "HBC") != null);
        // NGT is missing from the list, so its row is deleted.
        assertNull(StationContentProvider.getStationSummary(context, "NGT"));

        List<String> requested = new ArrayList<String>();
        Intent intent;
        // Drains every started service and keeps the station codes of the update-details requests
        // only.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            if ("com.valredor.rider.UpdateStationDetailsIntent".equals(intent.getAction())) {
                requested.add(intent.getStringExtra("stationCode"));
            }
        }
        // Only BOS is requested; HBC, which is unchanged, is not fetched again.
        assertEquals(1, requested.size());
        assertEquals("BOS", requested.get(0));
    }
}
