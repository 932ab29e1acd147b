package fr.telrobex.player.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import fr.telrobex.player.util.logger.Log;

import java.text.MessageFormat;

/**
 * Utility class for User Agent.
 * Use it to create user-agent.
 */
public class UserAgentUtils {

    public enum Type {None, Ad, PLAYER};

    private static final String LOG_TAG = UserAgentUtils.class.getSimpleName();

    private UserAgentUtils() {
    }

    /**
     * Get a user-agent with a specific format depending on the type.
     * Format : [name]-[version] ([model] Build/[build version]; Android [android version]) Player/[player version]
     */

    public static String getUserAgent(Context context, final Type series) {
        String userAgent = "";
        try {
            // A null series throws here; it is caught and leaves an empty user agent.
            switch (series) {
                case Ad:
                case PLAYER:
                    String appVersion = getAppVersion(context);
                    // Ad and PLAYER share one format, e.g. "App-1.0 (Model Build/ID; Android 7.0)
                    // Player/4.8.8".
                    userAgent = MessageFormat.format("{0}-{1} ({2} Build/{3}; Android {4}) Player/{5}",
                        getAppLabel(context), appVersion, getModel(), getBuildId(), getBuildVersion(),
                        getFtvPlayerVersion());
                    break;
                // None gives an empty string, which the interceptor treats as "keep the request's
                // header".
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting useragent: " + series, e);
        }

        Log.v(LOG_TAG, "user-agent (type:" + ((series != null) ? series.name() : "null") + "): " + userAgent);
        // Converted to ASCII because app labels or models may hold characters that are not valid
        // in a header value.
        return TextUtils.convertCharToAscii(userAgent);
    }

    /**
     * Return the Android release version.
     */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Return the build id.
     */
    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * Return model of the device.
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Get application version.
     */
    public static String getAppVersion(Context context) {
        // "Unknown" is returned when the package lookup fails.
        String version = "Unknown";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error when getting application version for user-agent.", e);
        }

        return version;
    }

    /**
     * Get application label mentioned on Android manifest file.
     */
    public static String getAppLabel(Context context) {
        String label = "Unknown";
        try {
            label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            Log.i(LOG_TAG, "Error when getting application label for user-agent.", e);
        }
        return label;
    }

    /**
     * Get FTV Player version used.
     */
    @NonNull
    public static String getFtvPlayerVersion() {
        // Must be updated by hand on each player release, since it appears in every user agent.
        return "4.8.8";
    }
}
