package com.valredor.rider.model;

import android.content.Context;

import com.valredor.rider.Valredor;
import com.valredor.rider.exception.RequestException;
import com.valredor.rider.util.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * HTTP client of the web services, with its own cookie store. JSON answers whose responseCode is
 * ERROR throw RequestException; bodies that are not JSON throw InvalidJsonException; other
 * answers than 2xx throw HttpResponseException. GET answers asked for with cache are kept in the
 * cache directory while cacheHttp is on.
 */
public class ApiClient {
    /**
     * Keep GET answers that are asked for with cache.
     */
    public static boolean cacheHttp = false;

    /**
     * A cached answer younger than this is used without asking the server.
     */
    public static long expiryMillis = 60 * 60 * 1000L;

    /**
     * While offline, a cached answer younger than this is used without asking the server.
     */
    public static long maxAgeMillis = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Connect and read timeout of clients created from now on.
     */
    public static int timeoutMillis = 30 * 1000;

    private final HttpClient client;

    private final File cacheDir;

    /**
     * Set when a request fails to reach the server, cleared when one reaches it.
     */
    private volatile boolean offline;

    public ApiClient(Context context) {
        cacheDir = new File(context.getCacheDir(), "http");
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis)
                .setSocketTimeout(timeoutMillis).setConnectionRequestTimeout(timeoutMillis).build();
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory()).build();
        HttpClientBuilder builder = HttpClients.custom().useSystemProperties()
                .setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
                .setDefaultCookieStore(new BasicCookieStore()).setDefaultRequestConfig(config);
        // With compression the client asks for gzip answers and unpacks them.
        if (!Valredor.enableGzip) {
            builder.disableContentCompression();
        }
        client = builder.build();
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Sends a request and reads its JSON answer.
     */
    public JsonPayload execute(HttpPost post) throws IOException {
        HttpResponse response = send(post);
        JsonPayload json = toJson(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        checkStatus(response);
        return json;
    }

    /**
     * Posts a JSON body. Failures to reach the server throw UncheckedIOException.
     */
    public JsonPayload post(String url, JsonPayload body) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        try {
            return execute(post);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The text of a GET answer.
     */
    public String fetch(String url, boolean cache) throws IOException {
        return new String(get(new HttpGet(url), cache), StandardCharsets.UTF_8);
    }

    /**
     * The JSON of a GET answer.
     */
    public JsonPayload getJson(String url, boolean cache) throws IOException {
        return toJson(fetch(url, cache));
    }

    /**
     * The bytes of a GET answer. Failures throw UncheckedIOException.
     */
    public byte[] getBytes(HttpGet get, boolean cache) {
        try {
            return get(get, cache);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private byte[] get(HttpGet get, boolean cache) throws IOException {
        cache = cache && cacheHttp;
        File file = new File(cacheDir,
                UUID.nameUUIDFromBytes(get.getURI().toString().getBytes(StandardCharsets.UTF_8)).toString());
        long age = System.currentTimeMillis() - file.lastModified();
        if (cache && file.exists() && age < (offline ? maxAgeMillis : expiryMillis)) {
            wire("cached " + get.getRequestLine(), null);
            return FileUtil.readBytes(file);
        }

        HttpResponse response = send(get);
        checkStatus(response);
        byte[] body = EntityUtils.toByteArray(response.getEntity());
        if (cache) {
            cacheDir.mkdirs();
            Files.write(file.toPath(), body);
        }
        return body;
    }

    private HttpResponse send(HttpUriRequest request) throws IOException {
        wire(">> " + request.getRequestLine(), request instanceof HttpEntityEnclosingRequest
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null);
        HttpResponse response;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            offline = true;
            throw e;
        }
        offline = false;
        // The whole body is read now, which frees the connection.
        response.setEntity(new BufferedHttpEntity(response.getEntity()));
        wire("<< " + response.getStatusLine(), response.getEntity());
        return response;
    }

    private static void checkStatus(HttpResponse response) throws HttpResponseException {
        int status = response.getStatusLine().getStatusCode();
        if (status < 200 || status >= 300) {
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
    }

    private static JsonPayload toJson(String body) {
        JsonPayload json = new JsonPayload(body);
        if ("ERROR".equals(json.getString("responseCode"))) {
            throw new RequestException(new ErrorResponse(json));
        }
        return json;
    }

    /**
     * Logs the traffic when showWire is on, with the bodies when showWireVerbose is on too.
     */
    private static void wire(String line, HttpEntity entity) throws IOException {
        if (Valredor.showWire) {
            Valredor.logger.debug(Valredor.showWireVerbose && entity != null
                    ? line + "\n" + EntityUtils.toString(entity, StandardCharsets.UTF_8) : line);
        }
    }
}
