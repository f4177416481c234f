/*
 * Parses JSON text into LinkedHashMap objects, ArrayList arrays, BigDecimal numbers, strings,
 * Booleans and null by recursive descent over one shared pos index, and writes such values back;
 * the static readers (map, maps, list, str, dec, bool) give null, an empty list, zero or false for
 * a null map or a missing key.
 */
package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a JSON library (the stub server uses the JDK only): reads JSON text into maps,
 * lists, strings, BigDecimal numbers, booleans and null, and writes them back (numbers with
 * decimals, i.e. money, as decimal strings).
 */
final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    /**
     * The value of a JSON text; malformed text throws IllegalArgumentException.
     */
    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.skip();
        if (json.pos < text.length()) {
            throw json.error();
        }
        return value;
    }

    /**
     * An object from key, value pairs; null values are left out.
     */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * The objects of an array; empty when the key is missing.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Map<String, Object> from, String key) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (Object o : list(from, key)) {
            if (o instanceof Map) {
                maps.add((Map<String, Object>) o);
            }
        }
        return maps;
    }

    /**
     * An array, or a single value as a one-element list; empty when missing.
     */
    static List<Object> list(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    /**
     * The value as text (numbers plainly), or null; blank text counts as missing.
     */
    static String str(Map<String, Object> from, String key) {
        Object value = from == null ? null : from.get(key);
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    static BigDecimal dec(Map<String, Object> from, String key) {
        String text = str(from, key);
        return text == null ? BigDecimal.ZERO : new BigDecimal(text);
    }

    static boolean bool(Map<String, Object> from, String key) {
        return "true".equals(str(from, key));
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.charAt(out.length() - 1) == '{' ? "" : ",");
                write(String.valueOf(e.getKey()), out);
                out.append(':');
                write(e.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            for (Object o : (Collection<?>) value) {
                out.append(out.charAt(out.length() - 1) == '[' ? "" : ",");
                write(o, out);
            }
            out.append(']');
        } else if (value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
            out.append(((BigDecimal) value).toPlainString());
        } else if (value instanceof BigDecimal) {
            // money: a decimal string
            write(((BigDecimal) value).toPlainString(), out);
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < ' ') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Malformed JSON at character " + pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private Object value() {
        skip();
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        if (take('{')) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            if (!take('}')) {
                do {
                    skip();
                    String key = string();
                    if (!take(':')) {
                        throw error();
                    }
                    map.put(key, value());
                } while (take(','));
                if (!take('}')) {
                    throw error();
                }
            }
            return map;
        }
        if (take('[')) {
            List<Object> list = new ArrayList<Object>();
            if (!take(']')) {
                do {
                    list.add(value());
                } while (take(','));
                if (!take(']')) {
                    throw error();
                }
            }
            return list;
        }
        if (c == '"') {
            return string();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (text.startsWith(word, pos)) {
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = pos;
        // Unlike standard JSON, the scan takes anything BigDecimal accepts, so a leading + sign or
        // a trailing point, as in +1 or 1., parses as a number.
        while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        try {
            return new BigDecimal(text.substring(start, pos));
        } catch (NumberFormatException e) {
            pos = start;
            throw error();
        }
    }

    private String string() {
        if (pos >= text.length() || text.charAt(pos) != '"') {
            throw error();
        }
        StringBuilder sb = new StringBuilder();
        for (pos++; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (c == '"') {
                pos++;
                return sb.toString();
            }
            if (c == '\\' && pos + 1 < text.length()) {
                c = text.charAt(++pos);
                int i = "bfnrt".indexOf(c);
                if (c == 'u' && pos + 4 < text.length()) {
                    sb.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
                    pos += 4;
                } else {
                    // A backslash before a character outside the JSON escapes gives that character
                    // itself, where standard JSON rejects the text; unescaped control characters
                    // are likewise kept.
                    sb.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : c);
                }
            } else {
                sb.append(c);
            }
        }
        throw error();
    }
}
