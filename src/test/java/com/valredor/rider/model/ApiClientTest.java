/*
 * Tests ApiClient against a JDK HttpServer on a free loopback port whose handler sends whatever
 * status and body the current test set and counts each request. The hit counter is how the caching
 * tests tell a network fetch from a cached read. Some tests change ApiClient's static cache
 * settings; stopServer puts them back after every test so they cannot leak into the next.
 */
package com.valredor.rider.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.valredor.rider.HostRunner;
import com.valredor.rider.exception.RequestException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ApiClient against a local server whose answer each test sets.
 */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ApiClientTest {
    private HttpServer server;
    /**
     * Counts requests that reached the server; the caching tests compare it with the number of
     * fetches made.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Read on the server's own thread, hence volatile; tests change it before each request.
     */
    private volatile int status = 200;
    private volatile String answer = "{}";
    private ApiClient client;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/ContentServer?pagename=x";
        client = new ApiClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Restores the static defaults: caching off, a one-hour expiry and a seven-day maximum
        // age.
        ApiClient.cacheHttp = false;
        ApiClient.expiryMillis = 60 * 60 * 1000L;
        ApiClient.maxAgeMillis = 7 * 24 * 60 * 60 * 1000L;
    }

    @Test
    public void errorAnswerThrowsRequestExceptionWithTheDetail() {
        answer = "{\"responseCode\":\"ERROR\",\"error\":{\"code\":\"SEC01\",\"message\":\"Bad login\"}}";
        try {
            client.post(url, new JsonPayload().putString("userName", "a"));
            fail();
        } catch (RequestException e) {
            assertEquals("Bad login", e.getErrorResponse().getError().message);
            assertEquals("SEC01", e.getError().getDetail().code);
            // The SEC01 code is classed as a security error.
            assertTrue(e.getError().isSecurityError());
        }
    }

    @Test
    public void successAnswerIsReturned() {
        answer = "{\"responseCode\":\"SUCCESS\",\"pnrNumber\":\"ABC123\"}";
        assertEquals("ABC123", client.post(url, new JsonPayload()).getString("pnrNumber"));
    }

    @Test
    public void bodyThatIsNotJsonThrowsInvalidJson() throws IOException {
        answer = "<html>down</html>";
        try {
            client.getJson(url, false);
            fail();
        } catch (InvalidJsonException e) {
            // The exception keeps the raw body, so the HTML that failed to parse can still be
            // read.
            assertEquals("<html>down</html>", e.getBody());
        }
    }

    @Test(expected = HttpResponseException.class)
    public void failedStatusThrows() throws IOException {
        status = 500;
        client.fetch(url, false);
    }

    @Test
    public void cachedAnswerIsUsedUntilItExpires() throws IOException {
        ApiClient.cacheHttp = true;
        answer = "one";
        assertEquals("one", client.fetch(url, true));
        answer = "two";
        // Served from the cache: the body is still "one" and only one request reached the server.
        assertEquals("one", client.fetch(url, true));
        assertEquals(1, hits.get());
        // Passing false bypasses the cache, so the server is hit a second time and the new body
        // comes back.
        assertEquals("two", client.fetch(url, false));

        ApiClient.expiryMillis = 0;
        // An expiry of zero makes the cached answer stale at once, so this fetch goes to the
        // server: three hits in all.
        assertEquals("two", client.fetch(url, true));
        assertEquals(3, hits.get());
    }

    @Test
    public void nothingIsCachedWhenCachingIsOff() throws IOException {
        // Caching is off by default, so even fetches that allow the cache both reach the server.
        client.fetch(url, true);
        client.fetch(url, true);
        assertEquals(2, hits.get());
    }

    @Test
    public void offlineUsesCachedAnswerUpToMaxAge() throws IOException {
        ApiClient.cacheHttp = true;
        ApiClient.expiryMillis = 0;
        answer = "kept";
        client.fetch(url, true);
        // With the server gone the next fetch fails, which the client records as being offline.
        server.stop(0);
        try {
            client.fetch(url, true);
            fail();
        } catch (IOException e) {
            // the failure marks the client offline
        }
        // Offline, the stale answer is still served because it is younger than the maximum age.
        assertEquals("kept", client.fetch(url, true));
        // A maximum age of zero makes any cached answer too old, so the offline fetch fails again.
        ApiClient.maxAgeMillis = 0;
        try {
            client.fetch(url, true);
            fail();
        } catch (IOException e) {
            // too old even offline
        }
    }
}
