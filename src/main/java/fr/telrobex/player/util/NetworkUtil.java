/*
 * Checks network connectivity in two ways. One sends a probe request with redirects disabled and
 * counts only an HTTP 204 as real internet access. The other asks the platform's
 * ConnectivityManager which kind of network is active. A third method installs a process-wide
 * cookie handler once. The methods share no state, and the response-code constants let callers
 * classify a status by its hundreds digit, as in code / RESPONSE_DIVIDER == RESPONSE_2XX.
 */
package fr.telrobex.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.telrobex.player.util.logger.Log;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Util for internet connection
 */
public abstract class NetworkUtil {

    public static final String METHOD_GET = "GET";

    private static final String NETWORK_NOT_CONNECTED = "not_connected";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_MOBILE = "mobile";
    private static final String NETWORK_UNKNOWN = "unknown";

    /**
     * Integer division by 100 yields the status class, e.g. 204 / 100 = 2 and 503 / 100 = 5.
     */
    public static final int RESPONSE_DIVIDER = 100;
    public static final int RESPONSE_2XX = 2;
    public static final int RESPONSE_403 = 403;
    public static final int RESPONSE_204 = 204;
    public static final int RESPONSE_4XX = 4;
    public static final int RESPONSE_5XX = 5;

    private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

    private static final int TIMEOUT_CONNECT = 10000;
    private static final int TIMEOUT_READ = 10000;

    /**
     * Call an URL which should return HTTP 204 response and not follow redirect
     * so if we have HTTP 3xx it means we have a redirection due to a wall garden or a portal page.
     */
    public static boolean isConnectedNoRedirect() {
        boolean isConnected = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://clients3.google.com/generate_204");
            connection = (HttpURLConnection) url.openConnection();
            // A portal answers with a 3xx; with redirects off that code stays visible instead of
            // being replaced by the portal page's own 200.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_CONNECT);
            connection.setReadTimeout(TIMEOUT_READ);
            connection.setUseCaches(false);
            // Opening the stream sends the request; a 4xx or 5xx makes it throw IOException, so
            // the catch leaves the result false.
            connection.getInputStream();

            int responseCode = connection.getResponseCode();
            // Any other code, such as a portal's 200 or 302, counts as not connected.
            isConnected = responseCode == 204;
        } catch (IOException e) {
            Log.w(LOG_TAG, "Walled garden check - probably not a portal: exception " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return isConnected;
    }

    /**
     * Ensure to have the cookie manager which accept all cookies.
     */
    public static void enabledDefaultCookieManager() {
        // Installs only when no default is set, so a handler set elsewhere is kept and repeated
        // calls do nothing.
        if (CookieHandler.getDefault() == null) {
            CookieManager cm = new CookieManager();
            cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cm);
        }
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; getConnectionType checks for it.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo;
    }

    /**
     * Returns the type of connection (Wifi or mobile).
     */
    public static String getConnectionType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Both null info and an active but unconnected network give "not_connected"; connected
        // types other than wifi and mobile give "unknown".
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            }
            else {
                return NETWORK_UNKNOWN;
            }
        }
        else {
            return NETWORK_NOT_CONNECTED;
        }
    }
}
