package com.valredor.rider.model;

/**
 * Thrown when a body that should be a JSON object is not. The message is the parser's.
 */
public class InvalidJsonException extends RuntimeException {
    private final String body;

    public InvalidJsonException(String body, Throwable cause) {
        super(cause.getMessage(), cause);
        this.body = body;
    }

    /**
     * The text that failed to parse.
     */
    public String getBody() {
        return body;
    }
}
