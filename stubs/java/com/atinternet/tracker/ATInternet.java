package com.atinternet.tracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AT Internet tagging SDK (an analytics service that cannot be had here): one
 * default tracker, and the opt-out, which stops trackers from recording hits.
 */
public final class ATInternet {
    private static ATInternet instance;
    private static boolean optedOut;
    private Tracker defaultTracker;

    private ATInternet() {
    }

    public static synchronized ATInternet getInstance() {
        if (instance == null) {
            instance = new ATInternet();
        }
        return instance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (defaultTracker == null) {
            defaultTracker = new Tracker();
        }
        return defaultTracker;
    }

    public static void optOut(android.content.Context context, boolean enabled) {
        optedOut = enabled;
    }

    public static boolean optOutEnabled(android.content.Context context) {
        return optedOut;
    }
}
