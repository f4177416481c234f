package com.valredor.rider.db;

/**
 * US state or Canadian province, a row of the LookupTable (res/raw/state).
 */
public class State extends Place
{
	/** code of the country the state belongs to */
	public String countryCode;

	/**
	 * @return the full name, e.g. "New York" for NY
	 */
	public String getFullName()
	{
		return name;
	}
}
