package com.valredor.rider.db;

/**
 * Tag of a station detail item: clicking it shows the amenity, else the info page, else a
 * dialog with title and message.
 */
public class ViewTag
{
	/** amenity id */
	public String amenity;

	/** info page id */
	public String infoPage;

	public String title;

	public String message;
}
