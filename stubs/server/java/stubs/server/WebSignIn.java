package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the operator's web sign-in (https://native.webauth.example/mt/..., reached through
 * stubs/hosts): a GET with ipa_username and ipa_password that match an account of the user file
 * answers a page saying "successfully logged in" and sets a session cookie; any other a page
 * without that phrase. It keeps no sessions.
 */
final class WebSignIn {
    private final Rider rider;

    WebSignIn(Rider rider) {
        this.rider = rider;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = StubServer.query(exchange);
            String message = "You have successfully logged in.";
            try {
                rider.login("email", query.get("ipa_username"), query.get("ipa_password"));
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/; Secure");
            } catch (ServiceError e) {
                message = e.getMessage();
            }
            StubServer.send(exchange, 200, "text/html; charset=UTF-8", StubServer.html("Sign-in", "<p>" + message + "</p>"));
        } finally {
            exchange.close();
        }
    }
}
