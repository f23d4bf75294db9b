// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker): keeps the values set on it,
// and logs each hit, merged with those values, instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        Log.i("GoogleAnalytics", trackingId + " " + sent);
    }
}
