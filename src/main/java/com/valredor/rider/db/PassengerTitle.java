package com.valredor.rider.db;

/**
 * Passenger title (Mr., Ms., ...), a row of res/raw/passenger_titles.
 */
public class PassengerTitle extends Entity
{
	public String getDisplayName()
	{
		return name;
	}
}
