package com.valredor.rider.model;

/**
 * Server error envelope: {"responseCode":"ERROR","error":{"code","message","description"}}.
 */
public class ErrorResponse {
    private final ErrorDetail error;

    public ErrorResponse(JsonPayload json) {
        JsonPayload detail = json.getJsonObject("error");
        error = detail == null ? null : new ErrorDetail(detail);
    }

    /**
     * The detail, or null when the answer had none.
     */
    public ErrorDetail getError() {
        return error;
    }

    public ErrorDetail getDetail() {
        return error;
    }

    /**
     * True for login and verification failures, whose codes start with "SEC".
     */
    public boolean isSecurityError() {
        return error != null && error.code != null && error.code.startsWith("SEC");
    }
}
