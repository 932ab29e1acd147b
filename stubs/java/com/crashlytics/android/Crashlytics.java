// Stand-in for Crashlytics (crash reporting), which is not served: it keeps the keys it is given
// in a plain map and writes keys and exceptions to the log.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> KEYS = new HashMap<>();

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
        Log.d(TAG, key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        synchronized (KEYS) {
            Log.w(TAG, "logException, keys " + KEYS, throwable);
        }
    }
}
