package com.valredor.rider.db;

/**
 * Country, a row of the EntityStore (res/raw/country).
 */
public class Country extends Place
{
	/** addresses in this country carry a postal code */
	public boolean postalCode = true;

	public Country()
	{
		// Tickets are mailed to the countries marked in the table only
		mailing = false;
	}

	public boolean hasPostalCode()
	{
		return postalCode;
	}
}
