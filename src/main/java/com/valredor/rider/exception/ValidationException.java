package com.valredor.rider.exception;

import android.content.Context;

/**
 * A form entry failed validation. Carries either a string resource id or the message text.
 */
public class ValidationException extends Exception {
    private final int messageId;

    public ValidationException(int messageId) {
        this.messageId = messageId;
    }

    public ValidationException(String message) {
        super(message);
        this.messageId = 0;
    }

    /**
     * The text to show the user: the resource's text, else the message.
     */
    public String getDisplayMessage(Context context) {
        return messageId != 0 ? context.getString(messageId) : getMessage();
    }
}
