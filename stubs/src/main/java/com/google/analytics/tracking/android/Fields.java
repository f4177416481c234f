// Stand-in for Google Analytics v3 (not served by any registry here): Fields, the hit parameter
// names.
package com.google.analytics.tracking.android;

public class Fields {
    public static final String HIT_TYPE = "&t";
    public static final String EVENT_LABEL = "&el";
    public static final String EVENT_VALUE = "&ev";

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
