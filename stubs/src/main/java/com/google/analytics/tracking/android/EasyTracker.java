// Stand-in for Google Analytics v3 (not served by any registry here): EasyTracker. It sends
// nothing; it keeps what it was sent (see p, the obfuscated name of the same tracker).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker extends p {
    EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return (EasyTracker) p.a(context);
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }
}
