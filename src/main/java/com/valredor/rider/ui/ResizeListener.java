package com.valredor.rider.ui;

/**
 * Listener type of AutoResizeTextView, which calls no method on it.
 */
public interface ResizeListener {
}
