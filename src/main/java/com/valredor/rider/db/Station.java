package com.valredor.rider.db;

import android.database.Cursor;

import com.valredor.rider.R;
import com.valredor.rider.model.JsonPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A station, read from a row of the stations table. Columns missing from the cursor's
 * projection leave their fields empty.
 */
public class Station implements Serializable
{
	/** station code (_id) */
	public String code;

	public String name;

	/** station type, e.g. "Station with ticket office" */
	public String type;

	public String city;

	/** state or province code */
	public String state;

	public String address1;

	public String address2;

	public String zipcode;

	public double latitude;

	public double longitude;

	public boolean favorite;

	/** the station's details as stored by StationContentProvider.saveStation */
	String json;

	/**
	 * For stations not stored in the database.
	 */
	Station()
	{
	}

	public Station(Cursor cursor)
	{
		code = text(cursor, "_id");
		name = text(cursor, "station_name");
		type = text(cursor, "station_type");
		city = text(cursor, "city");
		state = text(cursor, "state");
		address1 = text(cursor, "address_1");
		address2 = text(cursor, "address_2");
		zipcode = text(cursor, "zipcode");
		json = text(cursor, "json_blob");
		latitude = number(cursor, "latitude");
		longitude = number(cursor, "longitude");
		favorite = number(cursor, "is_favorite") == 1;
	}

	private static String text(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private static double number(Cursor cursor, String column)
	{
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getDouble(index);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public String getName()
	{
		return name;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	/**
	 * @return the station name, or the city for a station without one
	 */
	public String getDisplayName()
	{
		return isEmpty(name) ? city : name;
	}

	/**
	 * @param withAddress true to append the address on the same line (e.g. for a calendar event)
	 */
	public String getDisplayName(boolean withAddress)
	{
		return withAddress ? getDisplayName() + ", " + getAddress(", ") : getDisplayName();
	}

	/**
	 * @return "City, ST"
	 */
	public String getTitle()
	{
		return isEmpty(state) ? city : city + ", " + state;
	}

	/**
	 * @return "Display Name (CODE)"
	 */
	public String getLabel()
	{
		return getDisplayName() + " (" + code + ")";
	}

	/**
	 * @return the street lines and "City, ST zip", one per line
	 */
	public String getAddress()
	{
		return getAddress("\n");
	}

	private String getAddress(String separator)
	{
		StringBuilder address = new StringBuilder();
		for (String line : new String[] { address1, address2 })
		{
			if (!isEmpty(line))
			{
				address.append(line.trim()).append(separator);
			}
		}
		address.append(getTitle());
		if (!isEmpty(zipcode))
		{
			address.append(' ').append(zipcode);
		}
		return address.toString();
	}

	/**
	 * @return "latitude,longitude" for a navigation query
	 */
	public String getNavigationQuery()
	{
		return latitude + "," + longitude;
	}

	/**
	 * @param hasNews true if there is news for the station
	 * @return an alert icon for news, else the station marker of the map
	 */
	public int getIconResource(boolean hasNews)
	{
		return hasNews ? android.R.drawable.ic_dialog_alert : R.drawable.ic_map_blue;
	}

	/**
	 * @return true if the station's details mark the feature (a StationFeature code) as present
	 */
	public boolean hasFeature(String feature)
	{
		return json != null && new JsonPayload(json).getBoolean(feature, false);
	}

	/**
	 * @return the opening hours of the station's details ("hours"), one entry per page; empty if
	 * there are none or the details were not read
	 */
	public List<JsonPayload> getHours()
	{
		return json == null ? new ArrayList<JsonPayload>() : new JsonPayload(json).getJsonArray("hours");
	}
}
