package com.valredor.rider.db;

/**
 * Section of the station details, titled by name, a row of res/raw/station_headers.
 */
public class StationHeader extends Entity
{
}
