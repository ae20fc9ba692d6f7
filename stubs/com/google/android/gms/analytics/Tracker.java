// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker).
// Hits are kept in a list in memory; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real tracker, send keeps each hit as an in-memory copy rather than dispatching it,
 * and advertising-ID collection is only a stored flag.
 */
public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<String, String>(hit);
        if (screenName != null) {
            copy.put("&cd", screenName);
        }
        sent.add(copy);
    }

    public synchronized List<Map<String, String>> getSent() {
        return new ArrayList<Map<String, String>>(sent);
    }

    public synchronized String getScreenName() {
        return screenName;
    }

    public synchronized boolean isAdvertisingIdCollection() {
        return advertisingIdCollection;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
