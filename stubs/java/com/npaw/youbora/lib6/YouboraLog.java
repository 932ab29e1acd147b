package com.npaw.youbora.lib6;

import android.util.Log;

/**
 * Stand-in for Youbora's log (the analytics SDK is not available): debug messages go to logcat
 * unless the debug level is SILENT.
 */
public class YouboraLog {

    public enum Level {
        SILENT, DEBUG
    }

    private static final String TAG = "Youbora";
    private static Level sLevel = Level.DEBUG;

    public static void setDebugLevel(Level level) {
        sLevel = level;
    }

    public static void debug(String message) {
        if (sLevel != Level.SILENT) {
            Log.d(TAG, message);
        }
    }
}
