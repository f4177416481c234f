// Stand-in for Google Analytics v3 (not served by any registry here): the obfuscated hit builder
// `aw`, as the app calls it; the same builder as MapBuilder.
package com.google.analytics.tracking.android;

import java.util.Map;

public class aw extends MapBuilder {
    aw() {
    }

    /** createEvent */
    public static aw a(String category, String action, String label, Long value) {
        aw builder = new aw();
        builder.event(category, action, label, value);
        return builder;
    }

    /** build */
    public Map<String, String> a() {
        return build();
    }
}
