package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK (not served): it sends nothing anywhere and writes what the
 * app reports to the log.
 */
public class Mint {
    private static final String TAG = "Mint";

    public static void initAndStartSession(Application application, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void addExtraData(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public static void flush() {
    }
}
