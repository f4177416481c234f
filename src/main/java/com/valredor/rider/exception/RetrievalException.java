package com.valredor.rider.exception;

/**
 * Data the app needs could not be retrieved.
 */
public class RetrievalException extends RuntimeException {
    public RetrievalException(String message) {
        super(message);
    }

    public RetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
