package com.valredor.rider.db;

/**
 * The Canadian border stop (code CBN), which trains list but the station list lacks.
 */
public class CbnStation extends Station
{
	public CbnStation()
	{
		code = "CBN";
		name = "Canadian Border";
		city = "Canadian Border";
		type = "Border Crossing";
	}
}
