package com.splunk.mint;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Splunk Mint crash-reporting SDK (an analytics service that cannot be had
 * here): keeps the session key and the extra data; flush sends nothing and clears them.
 */
public final class Mint {
    private static String apiKey;
    private static final Map<String, String> extraData = new HashMap<>();

    private Mint() {
    }

    public static synchronized void initAndStartSession(Application application, String key) {
        apiKey = key;
    }

    public static synchronized void addExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static synchronized void flush() {
        extraData.clear();
    }
}
