package com.valredor.rider.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table of places read from the raw resource named after the row class (res/raw/country for
 * Country).
 */
public class EntityStore extends RawResourceTable
{
	public EntityStore(Context context, Class<? extends Place> type)
	{
		super(context, context.getResources().getIdentifier(type.getSimpleName().toLowerCase(Locale.US), "raw", context.getPackageName()), type);
	}

	/**
	 * Same as find.
	 */
	public Object findByCode(String code)
	{
		return find(code);
	}

	/**
	 * @return a new list of the places accepted for every use asked for
	 */
	public List getAll(boolean billing, boolean mailing, boolean document)
	{
		List<Entity> places = new ArrayList<Entity>();
		for (Entity place : getAll())
		{
			if (((Place) place).accepts(billing, mailing, document))
			{
				places.add(place);
			}
		}
		return places;
	}

	/**
	 * Same as getAll(billing, mailing, document).
	 */
	public List getEntries(boolean billing, boolean mailing, boolean document)
	{
		return getAll(billing, mailing, document);
	}

	/**
	 * @return a new list of every place, usable as spinner options
	 */
	public List<Entity> getOptions()
	{
		return getAll();
	}
}
