package com.valredor.rider.model;

/**
 * A content server page: the first InformationPage's Title (may be null) and Body (HTML).
 */
public class HttpFetchResult {
    public String title;
    public String body;

    public HttpFetchResult(JsonPayload json) {
        JsonPayload page = json.getJsonArray("InformationPage").get(0);
        title = page.getString("Title");
        body = page.getString("Body");
    }
}
