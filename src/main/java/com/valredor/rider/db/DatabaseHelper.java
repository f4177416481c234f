package com.valredor.rider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

/**
 * Creates and upgrades the stations database. Each open records the database version in the
 * "last_db_upgrade" preference, which StartupActivity reads.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/** columns Station reads for the station details */
	public static final String[] FULL_PROJECTION = { "_id", "station_name", "station_type", "city", "state", "state_full",
		"address_1", "address_2", "zipcode", "latitude", "longitude", "map_zoom_level", "is_favorite", "last_visited",
		"last_modified", "json_blob" };

	/** columns for station lists and the map */
	public static final String[] SUMMARY_PROJECTION = { "_id", "station_name", "station_type", "city", "state", "state_full",
		"latitude", "longitude", "is_favorite", "last_visited" };

	/** version 5 moved the popup texts out of json_blob and added state_full */
	private static final int VERSION = 5;

	private final Context context;

	public DatabaseHelper(Context context)
	{
		super(context, "stations.db", null, VERSION);
		this.context = context;

		// An upgrade not yet recorded is run now, before anyone reads "last_db_upgrade"
		if (PreferenceManager.getDefaultSharedPreferences(context).getInt("last_db_upgrade", 0) < VERSION)
		{
			open();
		}
	}

	/**
	 * Opens the database, creating or upgrading it as needed.
	 */
	public SQLiteDatabase open()
	{
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE stations (_id TEXT PRIMARY KEY, last_modified TEXT, station_name TEXT, station_type TEXT, "
			+ "address_1 TEXT, address_2 TEXT, city TEXT, state TEXT, state_full TEXT, zipcode TEXT, latitude REAL, "
			+ "longitude REAL, map_zoom_level INTEGER, json_blob TEXT, last_visited INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 5)
		{
			db.execSQL("ALTER TABLE stations ADD COLUMN state_full TEXT");
		}
		StationContentProvider.migrateStations(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_db_upgrade", db.getVersion()).commit();
	}
}
