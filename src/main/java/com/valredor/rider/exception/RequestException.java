package com.valredor.rider.exception;

import com.valredor.rider.model.ErrorResponse;

/**
 * An error reported by the server in its answer (responseCode ERROR), thrown by ApiClient.
 */
public class RequestException extends RuntimeException {
    private final ErrorResponse errorResponse;

    public RequestException(ErrorResponse errorResponse) {
        super(errorResponse.getError() == null ? "Server error" : errorResponse.getError().message);
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public ErrorResponse getError() {
        return errorResponse;
    }
}
