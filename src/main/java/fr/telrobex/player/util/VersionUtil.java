package fr.telrobex.player.util;

import android.content.Context;

import fr.telrobex.player.util.logger.Log;

/**
 * Util class for the versions of the application and of the player.
 */
public abstract class VersionUtil {

    private static final String LOG_TAG = VersionUtil.class.getSimpleName();

    /**
     * versionName of the application, or null when it cannot be read.
     */
    public static String getApplicationVersionName(Context context) {
        try {
            // Flags 0 requests no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting application version name.", e);
            return null;
        }
    }

    /**
     * Application and player versions for the trackers, e.g. "2.1.0-4.8.8".
     */
    public static String getTrackingVersionAppAndLib(Context context) {
        // A null application version is concatenated as the text "null", giving for example
        // "null-4.8.8"; the app-lib order is kept.
        return getApplicationVersionName(context) + "-" + UserAgentUtils.getFtvPlayerVersion();
    }
}
