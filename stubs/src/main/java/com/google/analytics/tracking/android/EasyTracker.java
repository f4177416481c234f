// Stand-in for Google Analytics v3 (not served by any registry here): EasyTracker. It sends
// nothing; it keeps the hits and activity calls it gets.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    /** Hits sent, oldest first; tracker fields are merged into each. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Fields set on the tracker, sent with every later hit. */
    public final Map<String, String> fields = new HashMap<String, String>();

    /** The activity between activityStart and activityStop, else null. */
    public Activity currentActivity;

    EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        currentActivity = activity;
    }

    public void activityStop(Activity activity) {
        currentActivity = null;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }
}
