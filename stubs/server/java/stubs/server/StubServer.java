package stubs.server;

import static stubs.server.Json.map;
import static stubs.server.Json.maps;
import static stubs.server.Json.obj;
import static stubs.server.Json.str;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the rail operator's two servers, on this machine: the Rider JSON service over
 * HTTPS (POST any path ending in /Rider/{Action}, self-signed certificate of stubs/localhost.jks)
 * and the content server over HTTP (GET or POST /servlet/ContentServer?pagename=..., images under
 * /images/, a plain page for any other path), and the web sign-in (WebSignIn) over HTTPS on
 * port 443. Data come from the files of a data folder (stubs/data).
 */
public final class StubServer {
    private final HttpsServer riderServer;
    private final HttpServer contentServer;
    private final HttpsServer signInServer;
    private final Rider rider;
    private final Map<String, Object> stations;
    private final Map<String, Object> fares;
    private final Map<String, Object> pages;
    private final Path images;

    private StubServer(int riderPort, int contentPort, Path dataDir) throws Exception {
        stations = read(dataDir.resolve("stations.json"));
        fares = read(dataDir.resolve("fares.json"));
        pages = read(dataDir.resolve("pages.json"));
        images = dataDir.resolve("images");
        rider = new Rider(stations, read(dataDir.resolve("timetable.json")), fares, pages, read(dataDir.resolve("users.json")));

        SSLContext tls = tls(dataDir.toAbsolutePath().getParent().resolve("localhost.jks"));

        riderServer = HttpsServer.create(new InetSocketAddress(riderPort), 0);
        riderServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        riderServer.createContext("/", this::rider);
        contentServer = HttpServer.create(new InetSocketAddress(contentPort), 0);
        contentServer.createContext("/", this::content);
        signInServer = HttpsServer.create(new InetSocketAddress(443), 0);
        signInServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        signInServer.createContext("/", new WebSignIn(rider)::handle);
        riderServer.start();
        contentServer.start();
        signInServer.start();
    }

    /** TLS with the self-signed key of this keystore (password "changeit"). */
    public static SSLContext tls(Path keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * Starts both servers on these ports (0 picks free ones) with the data of dataDir; the
     * keystore is localhost.jks beside that folder.
     */
    public static StubServer start(int riderPort, int contentPort, Path dataDir) {
        try {
            return new StubServer(riderPort, contentPort, dataDir);
        } catch (Exception e) {
            throw new IllegalStateException("Stub server did not start: " + e, e);
        }
    }

    public int getRiderPort() {
        return riderServer.getAddress().getPort();
    }

    public int getContentPort() {
        return contentServer.getAddress().getPort();
    }

    public void stop() {
        riderServer.stop(0);
        contentServer.stop(0);
        signInServer.stop(0);
    }

    /**
     * Arguments: [rider port (8443)] [content port (8080)] [data folder (stubs/data)].
     */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
            args.length > 1 ? Integer.parseInt(args[1]) : 8080, Paths.get(args.length > 2 ? args[2] : "stubs/data"));
        System.out.println("Rider service on https://localhost:" + server.getRiderPort() + "/wsqa.northline.example/Rider/{Action}");
        System.out.println("Content server on http://localhost:" + server.getContentPort() + "/servlet/ContentServer?pagename=...");
        System.out.println("Web sign-in on https://native.webauth.example/ (port 443)");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(Path file) throws IOException {
        return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST .../Rider/{Action} with a JSON body (charset as the Content-Type says, else ISO-8859-1
     * as the app sends it): the Rider service's answer.
     */
    private void rider(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.lastIndexOf("/Rider/");
            if (at < 0) {
                sendJson(exchange, 404, obj("responseCode", "ERROR", "error", obj("code", "NOT_FOUND", "message", "No such service: " + path)));
                return;
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body(exchange), type.contains("charset=")
                ? java.nio.charset.Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1);
            Object request;
            try {
                request = text.trim().isEmpty() ? obj() : Json.parse(text);
            } catch (IllegalArgumentException e) {
                request = null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = request instanceof Map ? rider.handle(path.substring(at + 7), (Map<String, Object>) request)
                : obj("responseCode", "ERROR", "error", obj("code", "BAD_REQUEST", "message", "The request is not a JSON object."));
            sendJson(exchange, 200, answer);
        } catch (RuntimeException e) {
            sendJson(exchange, 500, obj("responseCode", "ERROR", "error", obj("code", "SERVER", "message", "Server error: " + e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The content server: JSON pages by pagename, HTML pages, images; GET and POST alike.
     */
    private void content(HttpExchange exchange) throws IOException {
        try {
            body(exchange);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String pagename = String.valueOf(query.get("pagename"));
            String page = pagename.substring(pagename.lastIndexOf('/') + 1);
            Object answer = null;
            if (path.startsWith("/images/") && !path.contains("..") && Files.isRegularFile(images.resolve(path.substring(8)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(images.resolve(path.substring(8))));
                return;
            } else if (!path.endsWith("/servlet/ContentServer")) {
                send(exchange, 200, "text/html; charset=UTF-8", html("Stand-in page",
                    "<p>This stands in for the web page " + path + ".</p>"));
                return;
            } else if (page.equals("StationCodeJSON")) {
                List<Object> codes = new ArrayList<Object>();
                for (Map<String, Object> station : maps(stations, "stations")) {
                    codes.add(obj("stationCode", str(station, "stationCode"),
                        "dateModified", str(station, "dateModified") != null ? str(station, "dateModified") : str(stations, "dateModified")));
                }
                answer = obj("stationCodes", codes);
            } else if (page.equals("StationsDetail")) {
                for (Map<String, Object> station : maps(stations, "stations")) {
                    answer = str(station, "stationCode").equalsIgnoreCase(query.get("code")) ? obj("stationDetail", station) : answer;
                }
            } else if (page.equals("AccommodationJSON")) {
                for (Map<String, Object> c : maps(fares, "classes")) {
                    answer = str(c, "code").equalsIgnoreCase(query.get("code")) ? obj("responseCode", "SUCCESS",
                        "title", c.get("title"), "body", c.get("body"), "imageUrl", host + "/images/" + str(c, "image"),
                        "adults", c.get("adults"), "children", c.get("children"), "suitcases", c.get("suitcases"), "toilets", c.get("toilets"), "showers", c.get("showers"))
                        : answer;
                }
            } else if (page.equals("MobilePopup")) {
                Map<String, Object> info = map(map(pages, "MobilePopup"), query.get("cid"));
                if (info != null) {
                    send(exchange, 200, "text/html; charset=UTF-8", html(str(info, "Title"), str(info, "Body")));
                    return;
                }
            } else if (map(pages, page) != null) {
                String id = query.get(page.equals("InfoPageJSON") ? "cid" : page.equals("TCJSON") ? "FPCode" : "AmenitiesList");
                Map<String, Object> info = map(map(pages, page), id);
                answer = info == null ? null : obj("InformationPage", java.util.Collections.singletonList(obj("Title", info.get("Title"),
                    "Body", info.containsKey("json") ? Json.write(local(info.get("json"), host)) : info.get("Body"))));
            }
            if (answer == null) {
                sendJson(exchange, 404, obj("responseCode", "ERROR", "error", obj("code", "NOT_FOUND",
                    "message", "No content for " + exchange.getRequestURI().getQuery())));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, obj("responseCode", "ERROR", "error", obj("code", "SERVER", "message", "Server error: " + e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * The decoded parameters of the request's query.
     */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    static byte[] html(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>")
            .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The value with every text starting with "/" made a URL on this server.
     */
    @SuppressWarnings("unchecked")
    private static Object local(Object value, String host) {
        if (value instanceof Map) {
            Map<String, Object> copy = new java.util.LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), local(e.getValue(), host));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object o : (List<Object>) value) {
                copy.add(local(o, host));
            }
            return copy;
        }
        return value instanceof String && ((String) value).startsWith("/") ? host + value : value;
    }
}
