package fr.evdevio.mesure.library.android.internal.log;

import android.util.Log;

/**
 * Stand-in for the eStat SDK's log settings (the vendor's class is not available): the library
 * writes to the Android log only once {@link fr.evdevio.mesure.library.android.Estat#setLog(boolean)} turned it on.
 */
public final class LogSettings {

    private static final String LOG_TAG = "Estat";

    private static volatile boolean log;

    private LogSettings() {
    }

    public static void setLog(boolean enabled) {
        log = enabled;
    }

    public static void error(String msg) {
        if (log) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void info(String msg) {
        if (log) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (log) {
            Log.d(LOG_TAG, msg);
        }
    }
}
