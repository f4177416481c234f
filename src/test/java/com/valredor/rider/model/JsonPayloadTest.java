/*
 * Checks JsonPayload, the JSON wrapper the model types are built from: typed getters and their
 * defaults, nested objects and arrays, chained puts that survive a round trip through toString,
 * key removal, and the exception raised for text that is not JSON. The read tests share one
 * fixture object with a value of each kind, and the write test builds its own payload and parses
 * its text back.
 */
package com.valredor.rider.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class JsonPayloadTest {
    /**
     * The fixture has one key per kind: string, null, number, boolean, decimal text, date-time
     * text, object, array of objects and array of strings. JUnit builds a new test instance for
     * each test method, so no test sees another's changes.
     */
    private final JsonPayload json = new JsonPayload("{\"s\":\"x\",\"n\":null,\"i\":5,\"b\":true,\"m\":\"12.50\","
            + "\"d\":\"2014-05-01T06:05:00\",\"o\":{\"k\":\"v\"},\"a\":[{\"k\":1},{\"k\":2}],\"t\":[\"p\",\"q\"]}");

    @Test
    public void gettersReadValuesAndDefaults() {
        assertEquals("x", json.getString("s"));
        // A number read as a string gives its plain text.
        assertEquals("5", json.getString("i"));
        assertNull(json.getString("missing"));
        // A JSON null counts as absent, so the default is returned and has() reports false.
        assertEquals("def", json.getString("n", "def"));
        assertFalse(json.has("n"));
        assertEquals(5, json.getInt("i", 0));
        assertEquals(7, json.getInt("missing", 7));
        assertTrue(json.getBoolean("b", false));
        assertEquals(new BigDecimal("12.50"), json.getBigDecimal("m"));
        assertNull(json.getBigDecimal("missing"));
        // The expected Date comes from a GregorianCalendar in the default time zone, so the date
        // text must be read as local time. Text that is not a date gives null rather than
        // throwing.
        assertEquals(new GregorianCalendar(2014, Calendar.MAY, 1, 6, 5, 0).getTime(), json.getDate("d"));
        assertNull(json.getDate("s"));
    }

    @Test
    public void nestedObjectsAndArrays() {
        assertEquals("v", json.getJsonObject("o").getString("k"));
        assertNull(json.getJsonObject("missing"));
        List<JsonPayload> items = json.getJsonArray("a");
        assertEquals(2, items.size());
        assertEquals(2, items.get(1).getInt("k", 0));
        // A missing array gives an empty list, not null, unlike a missing object just above.
        assertTrue(json.getJsonArray("missing").isEmpty());
        // getList keeps the array's object elements as JsonPayload instances, so the cast holds.
        assertEquals(1, ((JsonPayload) json.getList("a").get(0)).getInt("k", 0));
        assertEquals("q", json.getStringArray("t")[1]);
    }

    @Test
    public void putWritesEveryKindAndRoundTrips() {
        JsonPayload out = new JsonPayload();
        // put returns the payload, so the calls chain, and a String array is written as a JSON
        // array of strings.
        out.put("s", "x").put("arr", new String[] {"p", "q"}).put("b", true).put("l", 12L);
        out.putObject("o", new JsonPayload().putString("k", "v"));
        out.putValue("m", new BigDecimal("3.10"));
        out.putValue("d", new GregorianCalendar(2014, Calendar.MAY, 1, 6, 5, 0).getTime());

        JsonPayload in = new JsonPayload(out.toString());
        assertEquals("x", in.getString("s"));
        assertEquals("q", in.getStringArray("arr")[1]);
        assertTrue(in.getBoolean("b", false));
        assertEquals(12L, in.getLong("l", 0));
        assertEquals("v", in.getJsonObject("o").getString("k"));
        // A BigDecimal keeps its scale ("3.10", not "3.1"), and a Date is written in the same text
        // layout that getDate reads.
        assertEquals("3.10", in.getString("m"));
        assertEquals("2014-05-01T06:05:00", in.getString("d"));
    }

    @Test
    public void removeAndKeys() {
        JsonPayload p = new JsonPayload("{\"a\":1,\"bPopupText\":\"x\"}");
        p.remove("bPopupText");
        assertFalse(p.has("bPopupText"));
        assertEquals("a", p.keys().next());
        // Putting null removes the key, so no keys remain.
        p.put("a", null);
        assertFalse(p.keys().hasNext());
    }

    @Test
    public void badTextThrowsWithTheBody() {
        try {
            // An HTML page is not JSON, so construction throws InvalidJsonException, and the
            // exception carries the raw body unchanged.
            new JsonPayload("<html>down</html>");
            fail();
        } catch (InvalidJsonException e) {
            assertEquals("<html>down</html>", e.getBody());
        }
    }
}
