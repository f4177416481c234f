package com.valredor.rider.model;

/**
 * Error detail of a server answer: code, user message and a description for logs.
 */
public class ErrorDetail {
    public String code;
    public String message;
    public String description;

    public ErrorDetail(JsonPayload json) {
        code = json.getString("code");
        message = json.getString("message");
        description = json.getString("description");
    }
}
