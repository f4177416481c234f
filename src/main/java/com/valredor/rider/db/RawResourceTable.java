package com.valredor.rider.db;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Lookup table read from a raw resource: a JSON array of objects whose keys are the public
 * fields of the row class. Rows keep the file's order and are found by code.
 */
public class RawResourceTable
{
	/** rows in file order */
	private final List<Entity> rows = new ArrayList<Entity>();

	/** rows by code */
	private final Map<String, Entity> rowsByCode = new HashMap<String, Entity>();

	public RawResourceTable(Context context, int resource, Class<? extends Entity> type)
	{
		try
		{
			JSONArray table = new JSONArray(new Scanner(context.getResources().openRawResource(resource), "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < table.length(); i++)
			{
				JSONObject json = table.getJSONObject(i);
				Entity row = type.getConstructor().newInstance();
				Iterator<String> keys = json.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					Field field = type.getField(key);
					Object value = json.get(key);
					if (value instanceof JSONArray)
					{
						// JSON arrays fill String[] and int[] fields
						JSONArray items = (JSONArray) value;
						value = Array.newInstance(field.getType().getComponentType(), items.length());
						for (int j = 0; j < items.length(); j++)
						{
							Array.set(value, j, items.get(j));
						}
					}
					field.set(row, value);
				}
				rows.add(row);
				rowsByCode.put(row.code, row);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to read table " + type.getSimpleName(), e);
		}
	}

	/**
	 * @return the row with this code, or null (also for a null code)
	 */
	public Object find(String code)
	{
		return rowsByCode.get(code);
	}

	/**
	 * Same as find.
	 */
	public Object lookup(String code)
	{
		return find(code);
	}

	/**
	 * @return a new list of every row, usable as spinner options
	 */
	public List<Entity> getAll()
	{
		return new ArrayList<Entity>(rows);
	}

	/**
	 * @return the document types as spinner options
	 */
	public List<Entity> getDocumentOptions()
	{
		return getAll();
	}

	/**
	 * @return the rows as spinner entries (label name, value code)
	 */
	public List<Entity> getValues()
	{
		return getAll();
	}

	/**
	 * @return a new list of the row names, in file order
	 */
	public List<String> getLabels()
	{
		List<String> labels = new ArrayList<String>();
		for (Entity row : rows)
		{
			labels.add(row.name);
		}
		return labels;
	}
}
