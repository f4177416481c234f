package stubs.server;

import static stubs.server.Json.map;
import static stubs.server.Json.maps;
import static stubs.server.Json.str;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the operator's web sign-in (https://native.webauth.example/mt/..., reached through
 * stubs/hosts): a GET with ipa_username and ipa_password that match an account of the user file
 * answers a page saying "successfully logged in" and sets a session cookie; any other a page
 * without that phrase. It keeps no sessions.
 */
final class WebSignIn {
    private final Map<String, Object> userData;

    WebSignIn(Map<String, Object> userData) {
        this.userData = userData;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            boolean known = false;
            for (Map<String, Object> user : maps(userData, "users")) {
                known |= String.valueOf(str(map(user, "account"), "email")).equalsIgnoreCase(query.get("ipa_username"))
                    && str(user, "password").equals(query.get("ipa_password"));
            }
            if (known) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/; Secure");
            }
            byte[] body = ("<html><body><p>" + (known ? "You have successfully logged in."
                : "The e-mail address or password is incorrect.") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
