package com.valredor.rider.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

/**
 * Preferences that keep their string values (the login credentials) scrambled in the backing
 * preferences, so they are not stored as plain text. Read and write them only through this
 * class; other values pass through unchanged.
 */
public class PreferenceStore implements SharedPreferences
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SharedPreferences preferences;

	/** scrambling key, the package name */
	private final byte[] key;

	public PreferenceStore(Context context, SharedPreferences preferences)
	{
		this.preferences = preferences;
		this.key = context.getPackageName().getBytes(UTF8);
	}

	/**
	 * XORs the bytes with the key, repeated; applied twice it gives the bytes back.
	 */
	private static byte[] scramble(byte[] bytes, byte[] key)
	{
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			result[i] = (byte) (bytes[i] ^ key[i % key.length]);
		}
		return result;
	}

	static String encode(String value, byte[] key)
	{
		return value == null ? null : Base64.encodeToString(scramble(value.getBytes(UTF8), key), Base64.NO_WRAP);
	}

	@Override
	public String getString(String name, String defValue)
	{
		String value = preferences.getString(name, null);
		return value == null ? defValue : new String(scramble(Base64.decode(value, Base64.NO_WRAP), key), UTF8);
	}

	@Override
	public Editor edit()
	{
		return new PreferenceEditor(preferences.edit(), key);
	}

	@Override
	public Map<String, ?> getAll()
	{
		return preferences.getAll();
	}

	@Override
	public Set<String> getStringSet(String name, Set<String> defValues)
	{
		return preferences.getStringSet(name, defValues);
	}

	@Override
	public int getInt(String name, int defValue)
	{
		return preferences.getInt(name, defValue);
	}

	@Override
	public long getLong(String name, long defValue)
	{
		return preferences.getLong(name, defValue);
	}

	@Override
	public float getFloat(String name, float defValue)
	{
		return preferences.getFloat(name, defValue);
	}

	@Override
	public boolean getBoolean(String name, boolean defValue)
	{
		return preferences.getBoolean(name, defValue);
	}

	@Override
	public boolean contains(String name)
	{
		return preferences.contains(name);
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
