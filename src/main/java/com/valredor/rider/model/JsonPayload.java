package com.valredor.rider.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object: the body of every web service request and response. Wraps org.json; no method
 * throws a checked exception. Getters return the default (null unless given) for a missing or
 * null key.
 */
public class JsonPayload {
    /**
     * Format of every date in the payloads.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final JSONObject json;

    /**
     * An empty object.
     */
    public JsonPayload() {
        this(new JSONObject());
    }

    /**
     * Parses JSON text; text that is not a JSON object throws InvalidJsonException.
     */
    public JsonPayload(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidJsonException(text, e);
        }
    }

    public JsonPayload(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object remove(String key) {
        return json.remove(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * The value as text, whatever its JSON type.
     */
    public String getString(String key, String defaultValue) {
        return has(key) ? json.optString(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    /**
     * A money value, sent as a decimal string (or a number).
     */
    public BigDecimal getBigDecimal(String key) {
        String value = getString(key);
        return value == null || value.length() == 0 ? null : new BigDecimal(value);
    }

    /**
     * A date in {@link #DATE_FORMAT}, local time; null when missing or unreadable.
     */
    public Date getDate(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A nested object, or null.
     */
    public JsonPayload getJsonObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonPayload(value);
    }

    /**
     * The objects of an array; empty when the key is missing.
     */
    public List<JsonPayload> getJsonArray(String key) {
        List<JsonPayload> list = new ArrayList<JsonPayload>();
        for (Object o : getList(key)) {
            if (o instanceof JsonPayload) {
                list.add((JsonPayload) o);
            }
        }
        return list;
    }

    /**
     * The values of an array, objects as JsonPayload and arrays as lists; empty when the key is
     * missing.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        return (List<T>) toList(json.optJSONArray(key));
    }

    /**
     * The values of an array as text; null when the key is missing.
     */
    public String[] getStringArray(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * Sets a value: a String, number, boolean, JsonPayload, JSONArray, array or collection
     * (sent as a JSON array), BigDecimal (a decimal string) or Date ({@link #DATE_FORMAT}).
     * A null value removes the key.
     */
    public JsonPayload put(String key, Object value) {
        try {
            json.put(key, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public JsonPayload putString(String key, String value) {
        return put(key, value);
    }

    public JsonPayload putStringArray(String key, String[] values) {
        return put(key, values);
    }

    public JsonPayload putObject(String key, Object value) {
        return put(key, value);
    }

    public JsonPayload putValue(String key, Object value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object o = array.opt(i);
            if (o instanceof JSONObject) {
                o = new JsonPayload((JSONObject) o);
            } else if (o instanceof JSONArray) {
                o = toList((JSONArray) o);
            } else if (o == JSONObject.NULL) {
                o = null;
            }
            list.add(o);
        }
        return list;
    }

    private static Object wrap(Object value) {
        if (value instanceof JsonPayload) {
            return ((JsonPayload) value).json;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object o : (Object[]) value) {
                array.put(wrap(o));
            }
            return array;
        }
        if (value instanceof Collection) {
            return wrap(((Collection<?>) value).toArray());
        }
        return value;
    }
}
