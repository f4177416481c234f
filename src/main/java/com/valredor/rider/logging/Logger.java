/*
 * Every level method funnels into log, which drops everything while the shared static enabled flag
 * is false. Otherwise it hands priority, message and throwable to the LogcatOutput, or, when there
 * is none, prints the message and stack trace to standard output.
 */
package com.valredor.rider.logging;

import android.util.Log;

/**
 * The app's logger. Without an output it writes to standard output.
 */
public class Logger {
    /**
     * Nothing is written while false.
     */
    public static boolean enabled = true;

    /**
     * Null when built with the no-argument constructor, which selects the standard output path.
     */
    private final LogcatOutput output;

    public Logger() {
        this(null);
    }

    public Logger(LogcatOutput output) {
        this.output = output;
    }

    public void debug(String message) {
        log(Log.DEBUG, message, null);
    }

    public void info(String message) {
        log(Log.INFO, message, null);
    }

    public void warn(String message) {
        log(Log.WARN, message, null);
    }

    public void error(String message) {
        log(Log.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        log(Log.ERROR, message, t);
    }

    private void log(int priority, String message, Throwable t) {
        if (!enabled) {
            return;
        }
        if (output != null) {
            output.write(priority, message, t);
        } else {
            // Standard output gets no priority, so the level of the entry is lost here.
            System.out.println(message);
            if (t != null) {
                t.printStackTrace(System.out);
            }
        }
    }
}
