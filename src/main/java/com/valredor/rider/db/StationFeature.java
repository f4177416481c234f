package com.valredor.rider.db;

/**
 * Station feature or amenity, a row of res/raw/station_features. Its code is the key of the
 * feature in a station's details.
 */
public class StationFeature extends Entity
{
	/** code of the StationHeader the feature is listed under */
	public String header;

	/** amenity id of its amenity details page, or null */
	public String amenity;

	/** cid of its info page, or null */
	public String infoPage;
}
