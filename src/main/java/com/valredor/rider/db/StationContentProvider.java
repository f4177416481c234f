/*
 * Stores station records in one SQLite table and exposes them through a content provider, plus
 * static helpers that use the provider from elsewhere in the app. Each URI method reads an
 * optional id from the last path segment; when one is present it filters on _id and ignores the
 * caller's selection. Server station data goes through saveStation, which strips popup-text keys
 * from the JSON, and syncStations, which compares server modification dates with the stored ones
 * to delete dropped stations and queue detail refreshes. last_visited and is_favorite together
 * decide which stations count as recent.
 */
package com.valredor.rider.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valredor.rider.Valredor;
import com.valredor.rider.model.JsonPayload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Using SQLite database for station data.
 *
 */
public class StationContentProvider extends ContentProvider
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.valredor.rider.stationprovider");

	private DatabaseHelper databaseHelper;
	
	@Override
	public String getType(Uri uri)
	{
		// An id in the URI marks a single-row item type; CONTENT_URI itself has no path segment,
		// so it maps to the directory type.
		String id = getIdFromUri(uri);
		if (id != null) 
		{
			return "vnd.android.cursor.item/vnd.valredor.rider.station";
		} 
		else 
		{
			return "vnd.android.cursor.dir/vnd.valredor.rider.stations";
		}
	}
	
	@Override
	public boolean onCreate()
	{
		databaseHelper = new DatabaseHelper(getContext());
		databaseHelper.open();
		
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		// CONFLICT_REPLACE means inserting an _id that already exists replaces that row instead of
		// failing.
		long newId = db.insertWithOnConflict("stations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		// -1 is SQLite's failure result; success notifies observers and returns the URI with the
		// new row id appended.
		if (newId != -1) 
		{
			getContext().getContentResolver().notifyChange(uri, null);

			return ContentUris.withAppendedId(uri, newId);
		} 
		else 
		{
			throw new RuntimeException(String.format("%s: Failed to insert [%s] to [%s] for unknown reasons.", Valredor.TAG, values, uri));
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String id = getIdFromUri(uri);

		int rowsUpdated;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		if (id == null)
		{
			rowsUpdated = db.update("stations", values, selection, selectionArgs);
		}
		else
		{
			// With an id in the URI, the caller's selection and arguments are discarded in favour
			// of an _id match.
			rowsUpdated = db.update("stations", values, "_id=?", new String[] { id });
		}

		// Observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String id = getIdFromUri(uri);

		int rowsDeleted;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		if (id == null)
		{
			rowsDeleted = db.delete("stations", selection, selectionArgs);
		}
		else
		{
			rowsDeleted = db.delete("stations", "_id=?", new String[] { id });
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String id = getIdFromUri(uri);
		
		Cursor cursor;

		if (id == null)
		{
			cursor = db.query("stations", projection, selection, selectionArgs,
				null, null, sortOrder);

		}
		else
		{
			cursor = db.query("stations", projection, "_id=?", new String[] { id }, null, null, null);
		}

		// Registering the URI lets observers of this cursor see the notifyChange calls made by
		// insert, update and delete.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	private static String getIdFromUri(Uri uri)
	{
		String id = uri.getLastPathSegment();
		if (id == null) 
		{
			return null;
		}
		else 
		{
			return id;
		}
	}
	
	/**
	 * Mutates and returns the same object: each key ending in "PopupText" has its text written out
	 * through writeInfoFile and is then removed.
	 */
	private static JsonPayload stripPopupText(JsonPayload stationDetail)
	{
		HashSet<String> removeKeys = new HashSet<String>();
		
		// Matching keys are collected first and removed after the loop, so the key iterator is not
		// walked while the object changes.
		Iterator<String> keys = stationDetail.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			if (key.endsWith("PopupText"))
			{
				Valredor.writeInfoFile(key, stationDetail.getString(key));
				removeKeys.add(key);
			}
		}
		
		for (String key : removeKeys)
		{
			Valredor.logger.info("Removing: " + key);
			stationDetail.remove(key);
		}
		
		return stationDetail;
	}
	
	/**
	 * Rewrites each stored station's JSON blob without its popup texts and fills in
	 * the full state name.  This will be blocking.
	 */
	public static void migrateStations(SQLiteDatabase db)
	{
		// Works on the database handle directly rather than through the provider, so no change
		// notifications go out.
		String[] projection = { "_id", "json_blob", "state" };
		Cursor cursor = db.query("stations", projection, null, null, null, null, null);

		while (cursor.moveToNext()) 
		{
			String stationId = cursor.getString(cursor.getColumnIndex("_id"));
			try
			{
				JsonPayload stationDetail = new JsonPayload(cursor.getString(cursor.getColumnIndex("json_blob")));
				String osState = cursor.getString(cursor.getColumnIndex("state"));
	
				ContentValues values = new ContentValues();
				values.put("_id", stationId);
				values.put("json_blob", stripPopupText(stationDetail).toString());
				
				String state = Valredor.getLookupTable().getState(osState).getFullName();
				values.put("state_full", 	state);
				db.update("stations", values, "_id=?", new String[] { stationId });
				Valredor.logger.info("Successfully migrated station: " + stationId+"("+osState+") -> "+state);
			}
			catch (Throwable e)
			{
				Valredor.logger.error("Failed to update station: " +  stationId, e);
			}
		}
		
		cursor.close();
	}
	
	public static void saveStation(Context context, JsonPayload getStationDetails, String lastModified)
	{
		// The state code must resolve in the lookup table; if getState or its full name fails, the
		// exception happens before the try below and nothing is written.
		JsonPayload stationDetail = getStationDetails.getJsonObject("stationDetail");
		String stationId = stationDetail.getString("stationCode");

		ContentValues values = new ContentValues();
		values.put("_id", stationId);
		values.put("last_modified", lastModified);
		values.put("address_1", stationDetail.getString("address1", null));
		values.put("address_2", stationDetail.getString("address2", null));
		values.put("map_zoom_level", stationDetail.getString("mapZoomLevel", null));
		values.put("station_type", stationDetail.getString("stationType", null));
		values.put("longitude", stationDetail.getString("longitude", null));
		values.put("latitude", stationDetail.getString("latitude", null));
		values.put("zipcode", stationDetail.getString("zipCode", null));
		values.put("station_name", stationDetail.getString("stationName", null));
		values.put("state", stationDetail.getString("state"));
		values.put("state_full", Valredor.getLookupTable().getState(stationDetail.getString("state")).getFullName());
		values.put("city", stationDetail.getString("city"));
		values.put("json_blob", stripPopupText(stationDetail).toString());

		try 
		{
			// The summary lookup decides between update and insert; a "CBN" code always counts as
			// existing, so it takes the update path.
			Station existingStation = getStationSummary(context, stationId);
			
			if (existingStation != null)
			{
				context.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { stationId });
			}
			else
			{
				context.getContentResolver().insert(CONTENT_URI, values);
			}
			
			Valredor.logger.info("Successfully updated station: " + stationId + " type: " + stationDetail.getString("stationType", null) + " lastModified: (" + lastModified + ")");
		} 
		catch (Throwable e)
		{
			Valredor.logger.error("Failed to update station: " + stationId, e);
		}
	}

	public static void syncStations(Context context, JsonPayload document)
	{
		// Maps each server station code to its server modification date; entries still left after
		// the loop below are the ones to refresh.
		HashMap<String, String> existing = new HashMap<String, String>();

		for (JsonPayload json : document.getJsonArray("stationCodes"))
		{
			existing.put(json.getString("stationCode"), json.getString("dateModified"));
		}

		Valredor.logger.info("Evaluating " + existing.size() + " stations from the master list");

		List<String> delete = new ArrayList<String>();

		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "_id", "last_modified" }, null, null, null);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Server dates are parsed as GMT-5, and the 24-hour cut-off is computed in the same zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-5"));

		Calendar oneDayAgo = Calendar.getInstance(TimeZone.getTimeZone("GMT-5"));
		oneDayAgo.add(Calendar.HOUR, -24);
		Date realOneDayAgo = oneDayAgo.getTime();

		while (cursor.moveToNext())
		{
			final String id = cursor.getString(cursor.getColumnIndex("_id"));
			final String lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));

			if (existing.containsKey(id))
			{
				try
				{
					// An exact string match with the stored date means the row is current and
					// needs no fetch.
					if (lastModified != null && lastModified.equals(existing.get(id)))
					{
						Valredor.logger.info(id + " already up to date, skipping (" + lastModified + ")");
						existing.remove(id);
						continue;
					}

					Valredor.logger.info("New date for " + id + " previously = " + lastModified + ", new = " + existing.get(id));

					// A parse failure skips the removal below, so the station stays in the map and
					// is refreshed.
					Date serverModifiedDate = dateFormat.parse(existing.get(id));
					if (serverModifiedDate.before(realOneDayAgo))
					{
						// More than 24 hours old: stays in the map so it gets updated
						Valredor.logger.info(id + " more than 24 hours old, updating (" + existing.get(id) + ")");
						continue;
					}

					// A date that differs from the stored one but is newer than 24 hours ago is
					// treated as current. E.g. stored "2020-01-01T00:00:00" against a server date
					// 3 hours old: it is removed from the map and not fetched.
					Valredor.logger.info(id + " already up to date, skipping (" + lastModified + ")");
					existing.remove(id);
				}
				catch (ParseException e)
				{
					Valredor.logger.error("Malformed station date, forcing update for " + id, e);
				}
			}
			else
			{
				// Stored stations missing from the server list are deleted.
				Valredor.logger.info(id + " is inactive");
				delete.add(id);
			}
		}

		Valredor.logger.info("Removing " + delete.size() + " inactive stations");
		for (String id : delete)
		{
			Valredor.logger.info("Removing " + id);
			context.getContentResolver().delete(CONTENT_URI, "_id=?", new String[] { id });
		}

		// Remaining entries are stale, unparseable, or not yet stored locally; each starts one
		// detail-update service call carrying its server date.
		for (Map.Entry<String, String> entry : existing.entrySet())
		{
			Intent query = new Intent("com.valredor.rider.UpdateStationDetailsIntent");
			query.putExtra("stationCode", entry.getKey());
			query.putExtra("lastModified", entry.getValue());
			context.startService(query);
		}

		cursor.close();
	}
	
	/** Stores timestamp for the last station look-up; active stations 
	 * need to be timestamped to automatically cleared after one week 
	 * */
	public static void updateLastVisited(Context context, String stationId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("last_visited", System.currentTimeMillis());
		context.getContentResolver().update(CONTENT_URI, contentValues, "_id=?", new String[] { stationId });
	}
	
	/**
	 * Clears all the last visited columns so that they will expire.
	 */
	public static void clearLastVisited(Context context)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("last_visited", 0);
		// Setting 0 drops these rows out of recentOrFavoriteSelection, since 0 is never later than
		// the 7-day cut-off; favorites still match through is_favorite.
		context.getContentResolver().update(CONTENT_URI, contentValues, "last_visited>0", null);
	}
	
	public static Station getStation(Context context, String stationCode)
	{
		Station station = null;
		
		// "CBN", matched case-insensitively after trimming, returns a CbnStation without a query;
		// a null code throws NullPointerException at trim.
		if ("CBN".equalsIgnoreCase(stationCode.trim()))
		{
			station = new CbnStation();
		}
		else
		{
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, DatabaseHelper.FULL_PROJECTION, "_id=?", new String[] { stationCode }, null);
			// Returns null when no row has that _id.
			if (cursor.moveToNext())
			{
				station = new Station(cursor);
			}
			cursor.close();
		}
		
		return station;
	}
	
	public static Station getStationSummary(Context context, String stationCode)
	{
		Station station = null;
		
		if ("CBN".equalsIgnoreCase(stationCode.trim()))
		{
			station = new CbnStation();
		}
		else
		{
			// Same as getStation but loads only the summary columns.
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, DatabaseHelper.SUMMARY_PROJECTION, "_id=?", new String[] { stationCode }, null);
			if (cursor.moveToNext())
			{
				station = new Station(cursor);
			}
			cursor.close();
		}
		
		return station;
	}
	
	public static List<Station> getStationsInBounds (Context context, double southLongitude, double southLatitude, double northLongitude, double northLatitude)
	{	
		// Strict inequalities exclude stations lying exactly on a bound; the doubles are passed as
		// their string forms, and results are ordered by _id.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, DatabaseHelper.SUMMARY_PROJECTION, "longitude> ? AND longitude< ? AND latitude > ? AND latitude < ?"   , new String[] { ""+southLongitude,""+northLongitude, ""+southLatitude, ""+northLatitude}, "_id");
		List<Station> stations = new ArrayList<Station>();
		
		// An empty result puts the cursor after the last row at once, so the loop adds nothing and
		// an empty list is returned.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast())
		{
			stations.add( new Station(cursor) );
			cursor.moveToNext();
		}
		
	    cursor.close();
		return stations;
	
	}

	/**
	 * Set a station as a favorite.
	 * Also adds this station to the cache list.
	 * @param c
	 * @param stationCode
	 * @param isFavorite - true if the station should be a favorite
	 */
	public static void setFavorite(Context c, String stationCode, boolean isFavorite)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_favorite", isFavorite);
		// Stamping last_visited also makes the station count as recent for the next 7 days,
		// whether it is being favorited or unfavorited.
		contentValues.put("last_visited", System.currentTimeMillis());
		c.getContentResolver().update(CONTENT_URI, contentValues, "_id=?", new String[] { stationCode });
	}
	
	/**
	 * Produces the selection string for returning both hot stations (last_visited) and favorites
	 * @return the selection string
	 */
	public static String recentOrFavoriteSelection()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("last_visited").append(">");
		// 1000*60*60*24*7 = 604,800,000 ms, which fits in an int, so the cut-off is now minus 7
		// days, e.g. "last_visited>1699395200000 OR is_favorite=1".
		builder.append(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7); // Within 7 days
		builder.append(" OR ");
		builder.append("is_favorite").append("=1");
		
		return builder.toString();
	}
	
	/**
	 * Gets the count of the number of active and favorite stations
	 * @param context
	 * @return the number of stations that are active or favorite.
	 */
	public static int countRecentStations(Context context)
	{	
		// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// total.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,  new String[] {"count(*) AS count"}, 
				recentOrFavoriteSelection(), null, null);
		
		cursor.moveToFirst();
		
		int ret = cursor.getInt(0);
	    cursor.close();
		
		return ret;
	}
}
