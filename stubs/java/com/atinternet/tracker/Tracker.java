package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AT Internet tracker (an analytics service that cannot be had here): it keeps
 * its configuration and records each hit (screen views and gestures) in memory instead of sending
 * it; nothing is recorded while the user has opted out.
 */
public class Tracker {
    private final Map<String, Object> config = new HashMap<>();
    private final List<String> hits = new ArrayList<>();
    private final Context context = new Context();

    public Tracker() {
    }

    public void setConfig(String key, Object value, SetConfigCallback callback) {
        config.put(key, value);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    public Context Context() {
        return context;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    /** The hits recorded so far, oldest first. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    void record(String hit) {
        if (!ATInternet.optOutEnabled(null)) {
            synchronized (hits) {
                hits.add(hit);
            }
        }
    }
}
