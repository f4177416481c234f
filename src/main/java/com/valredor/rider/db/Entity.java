package com.valredor.rider.db;

import java.io.Serializable;

/**
 * Row of a lookup table read by RawResourceTable. As a spinner option its label is toString()
 * and its value is getCode().
 */
public class Entity implements Serializable
{
	/** key of the row, the value sent to the server */
	public String code;

	/** label shown to the user */
	public String name;

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
