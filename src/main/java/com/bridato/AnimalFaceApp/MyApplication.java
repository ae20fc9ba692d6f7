package com.bridato.AnimalFaceApp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class named in the manifest. It hands out one analytics tracker per type,
 * made on first use.
 */
public class MyApplication extends Application {
    public enum TrackerType {
        APP_TRACKER
    }

    private static final String TRACKING_ID = "UA-00000000-0";

    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    synchronized public Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
