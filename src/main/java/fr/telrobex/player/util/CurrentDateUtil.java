/*
 * Keeps a date received from elsewhere, for example a server, and advances it with the device
 * clock for ten minutes after each sync. syncCurrentDate stores the value together with an expiry
 * time, and getCurrentDate returns that value plus the time elapsed since the sync while it is
 * unexpired. Otherwise, and after any error, the device clock is returned and the stored data is
 * cleared on error.
 */
package fr.telrobex.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.util.logger.Log;

import java.util.Date;

public abstract class CurrentDateUtil {
    private final static String LOG_TAG = CurrentDateUtil.class.getSimpleName();

    private static final String PREFS_NAME = "fr.telrobex.player.current.date";
    private static final String PREFS_CURRENT_DATE_VALUE_KEY = "fr.telrobex.player.current.date.value.key";
    private static final String PREFS_CURRENT_DATE_EXPIRATION_KEY = "fr.telrobex.player.current.date.expiration.key";
    /**
     * 10 × 60 × 1000 = 600,000 ms, the lifetime of a synced date.
     */
    private static final long EXPIRATION_TIME_VALUE_MS = 10 * 60 * 1000;

    public static Date getCurrentDate(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long currentDateInMs;
            // The device clock is used when nothing has been synced, or when the expiry has been
            // reached (an expiry equal to now counts as expired).
            if (!prefs.contains(PREFS_CURRENT_DATE_VALUE_KEY)
                    || prefs.getLong(PREFS_CURRENT_DATE_EXPIRATION_KEY, 0) <= System.currentTimeMillis()) {
                Log.v(LOG_TAG, "<-- No current date saved, return System current date.");
                return new Date(System.currentTimeMillis());
            } else {
                currentDateInMs = prefs.getLong(PREFS_CURRENT_DATE_VALUE_KEY, 0);

                // A stored value of 0 is treated as corrupt: the throw leads to the catch, which
                // clears the data and falls back to the device clock.
                if (currentDateInMs == 0) {
                    throw new Exception("Error, saved current time in ms is 0");
                } else {
                    // saved date plus the time elapsed since it was synced
                    currentDateInMs = currentDateInMs
                                      + EXPIRATION_TIME_VALUE_MS
                                      + System.currentTimeMillis()
                                      - prefs.getLong(PREFS_CURRENT_DATE_EXPIRATION_KEY, 0);

                    Log.v(LOG_TAG, "<-- Returning saved current date : " + new Date(currentDateInMs));
                    return new Date(currentDateInMs);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting current date, clear saved data and return System current date.", e);
            clearData(context);
            return new Date(System.currentTimeMillis());
        }
    }

    public static void syncCurrentDate(Context context, long currentDateInMs) {
        try {
            Log.v(LOG_TAG, "--> syncCurrentDate.");

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREFS_CURRENT_DATE_VALUE_KEY, currentDateInMs);
            // The sync moment is not stored itself; getCurrentDate recovers it as the expiry minus
            // EXPIRATION_TIME_VALUE_MS.
            editor.putLong(PREFS_CURRENT_DATE_EXPIRATION_KEY, System.currentTimeMillis() + EXPIRATION_TIME_VALUE_MS);
            editor.commit();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while saving current date, clear saved data.", e);
            clearData(context);
        }
    }

    /**
     * Clears every key in the date file; errors are only logged.
     */
    private static void clearData(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        } catch(Exception e) {
            Log.w(LOG_TAG, "Error while clearing saved data.", e);
        }
    }
}
