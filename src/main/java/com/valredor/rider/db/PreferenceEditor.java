/*
 * Wraps the backing preferences' editor for PreferenceStore.edit. String values are XOR-scrambled
 * with the store's package-name key and Base64-encoded before they reach it, so that
 * PreferenceStore.getString can reverse them.
 */
package com.valredor.rider.db;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor of a PreferenceStore: scrambles string values, passes everything else through.
 */
public class PreferenceEditor implements SharedPreferences.Editor
{
	private final SharedPreferences.Editor editor;

	private final byte[] key;

	PreferenceEditor(SharedPreferences.Editor editor, byte[] key)
	{
		this.editor = editor;
		this.key = key;
	}

	@Override
	public SharedPreferences.Editor putString(String name, String value)
	{
		// A null value stays null, because encode returns null for it.
		editor.putString(name, PreferenceStore.encode(value, key));
		// Returning this, not the wrapped editor, keeps chained puts going through the scrambling.
		return this;
	}

	@Override
	public SharedPreferences.Editor putStringSet(String name, Set<String> values)
	{
		// Sets are stored as given, and PreferenceStore.getStringSet reads them back unchanged, so
		// the two match.
		editor.putStringSet(name, values);
		return this;
	}

	@Override
	public SharedPreferences.Editor putInt(String name, int value)
	{
		editor.putInt(name, value);
		return this;
	}

	@Override
	public SharedPreferences.Editor putLong(String name, long value)
	{
		editor.putLong(name, value);
		return this;
	}

	@Override
	public SharedPreferences.Editor putFloat(String name, float value)
	{
		editor.putFloat(name, value);
		return this;
	}

	@Override
	public SharedPreferences.Editor putBoolean(String name, boolean value)
	{
		editor.putBoolean(name, value);
		return this;
	}

	@Override
	public SharedPreferences.Editor remove(String name)
	{
		editor.remove(name);
		return this;
	}

	@Override
	public SharedPreferences.Editor clear()
	{
		editor.clear();
		return this;
	}

	@Override
	public boolean commit()
	{
		return editor.commit();
	}

	@Override
	public void apply()
	{
		editor.apply();
	}
}
