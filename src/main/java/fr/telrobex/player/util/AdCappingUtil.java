/*
 * Records when an ad last played and reports whether the ad capping window, of the configured
 * duration after that moment, is still running. The timestamp lives in a private SharedPreferences
 * file shared by all three methods. Recording and testing are both skipped when the configuration
 * disables capping, and any failure clears the stored data.
 */
package fr.telrobex.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.logger.Log;

public abstract class AdCappingUtil {
    private final static String LOG_TAG = AdCappingUtil.class.getSimpleName();

    private static final String PREFS_NAME = "fr.telrobex.player.ad.capping.data";
    private static final String PREFS_CAPPING_LAST_AD_PLAYED_DATE_KEY = "fr.telrobex.player.pref.ad.capping.lastAdPlayedDate";

    public static void recordLastAdPlayed(Context context) {
        try {
            if (context == null) {
                Log.w(LOG_TAG, "Cannot saved data, context is null.");
                return;
            }

            if (!FtvPlayerConfiguration.getInstance().isAdCappingEnabled()) {
                Log.v(LOG_TAG, "--> recordLastAdPlayed disabled. Capping is disabled in FtvPlayerConfiguration.");
                return;
            }

            Log.v(LOG_TAG, "--> recordLastAdPlayed.");

            // commit writes synchronously, so the timestamp is stored before the method returns.
            SharedPreferences dataPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor = dataPreferences.edit();
            dataEditor.putLong(PREFS_CAPPING_LAST_AD_PLAYED_DATE_KEY, System.currentTimeMillis());
            dataEditor.commit();
        } catch(Exception e) {
            Log.w(LOG_TAG, "Error while saving last ad played timestamp, clear saved data.", e);
            clearData(context);
        }
    }

    public static boolean isCappingAlive(Context context) {
        return isCappingAliveAtTimeMs(context, System.currentTimeMillis());
    }

    public static boolean isCappingAliveAtTimeMs(Context context, long timeMs) {
        try {
            if (!FtvPlayerConfiguration.getInstance().isAdCappingEnabled()) {
                Log.v(LOG_TAG, "<-- isCappingAlive return always false, capping is disabled in FtvPlayerConfiguration.");
                return false;
            }

            SharedPreferences dataPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing timestamp reads as 0, so the window ends the configured duration after the
            // epoch and is over for any current time.
            long lastAdPlayedTimestamp = dataPreferences.getLong(PREFS_CAPPING_LAST_AD_PLAYED_DATE_KEY, 0);
            long cappingFinishedTimestamp = lastAdPlayedTimestamp + (FtvPlayerConfiguration.getInstance().getAdCappingDurationSec() * 1000);
            // For example, an ad at 1,000,000 ms with a duration of 60 s gives an end of
            // 1,060,000: at 1,059,999 the window is alive, and at 1,060,000 it is not.
            if (cappingFinishedTimestamp > timeMs) {
                Log.v(LOG_TAG, "<-- isCappingAlive in " + (timeMs - System.currentTimeMillis()) / 1000 + " sec : true. Ad should not be played.");
                return true;
            } else {
                Log.v(LOG_TAG, "<-- isCappingAlive in " + (timeMs - System.currentTimeMillis()) / 1000 + " sec : false. Ad can be played.");
                return false;
            }
        } catch (Exception e) {
            // On failure the stored data is cleared and false is returned, so ads are allowed to
            // play.
            Log.w(LOG_TAG, "Error while testing if capping is alive, clear saved data and return false.", e);
            clearData(context);
            return false;
        }
    }

    /**
     * Removes every key in the capping file. Errors are only logged.
     */
    public static void clearData(Context context) {
        try {
            SharedPreferences dataPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor dataEditor = dataPreferences.edit();
            dataEditor.clear();
            dataEditor.commit();
        } catch(Exception e) {
            Log.w(LOG_TAG, "Error while clearing saved data.", e);
        }
    }
}
