package com.valredor.rider.model;

import java.io.Serializable;

/**
 * Service alert of a segment: a title and an HTML body.
 */
public class AlertInfo implements Serializable {
    public String title;
    private String body;

    public AlertInfo(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
