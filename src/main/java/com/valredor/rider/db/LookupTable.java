package com.valredor.rider.db;

import android.content.Context;

/**
 * Table of US states and Canadian provinces.
 */
public class LookupTable extends EntityStore
{
	public LookupTable(Context context, Class<State> type)
	{
		super(context, type);
	}

	/**
	 * @return the state with this code, or null
	 */
	public State getState(String code)
	{
		return (State) find(code);
	}
}
