/*
 * Sends each message to logcat under one fixed tag, with the throwable's stack trace appended on a
 * new line when given.
 */
package com.valredor.rider.logging;

import android.util.Log;

/**
 * Logger output to logcat.
 */
public class LogcatOutput {
    private static final String TAG = "Valredor";

    public void write(int priority, String message, Throwable t) {
        Log.println(priority, TAG, t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
