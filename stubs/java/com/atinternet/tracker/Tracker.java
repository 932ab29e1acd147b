package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the AT Internet tracker (the SDK is not available): screens and gestures added
 * are kept until {@link #dispatch()}, which logs what it would send instead of sending it.
 */
public class Tracker {

    private static final String LOG_TAG = "ATInternetTracker";

    private final HashMap<String, Object> configuration;
    private final List<Hit> pending = new ArrayList<>();

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    public Hits Screens() {
        return new Hits("screen");
    }

    public Hits Gestures() {
        return new Hits("gesture");
    }

    public synchronized void dispatch() {
        for (Hit hit : pending) {
            Log.i(LOG_TAG, "would send " + hit.kind + " '" + hit.name + "' level2=" + hit.level2 + " to " + configuration);
        }
        pending.clear();
    }

    /** Adds hits of one kind. */
    public class Hits {

        private final String kind;

        Hits(String kind) {
            this.kind = kind;
        }

        public Hit add(String name) {
            Hit hit = new Hit(kind, name);
            synchronized (Tracker.this) {
                pending.add(hit);
            }
            return hit;
        }
    }

    /** A screen or gesture waiting for dispatch. */
    public static class Hit {

        private final String kind;
        private final String name;
        private int level2;

        Hit(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        public Hit setLevel2(int level2) {
            this.level2 = level2;
            return this;
        }
    }
}
