/*
 * Decides whether a download may start, based on the current network and the wifi-only setting in
 * the config. It throws FtvOfflineException when the download is not allowed.
 */
package fr.telrobex.player.offline.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.util.logger.Log;

public abstract class ConnectivityUtils {

    private static final String LOG_TAG = "ConnectivityUtils";

    enum Network {
        None,
        Mobile,
        Wifi
    }

    /**
     * Returns normally on Wifi, or on Mobile when the config allows mobile data. No network raises
     * DownloadNetworkAccessError, and Mobile under the wifi-only setting raises
     * DownloadNetworkRestrictError.
     */
    public static void checkConnectivity(Context context, OfflineConfig offlineConfig) throws FtvOfflineException {

        Network connectivity = getConnectivity(context);
        Log.v(LOG_TAG, "Check connectivity. Found: " + connectivity);
        switch (connectivity) {
            case None:
                throw new FtvOfflineException(FtvOfflineError.DownloadNetworkAccessError);
            case Mobile:
                if (offlineConfig.getWifiOnly()) {
                    throw new FtvOfflineException(FtvOfflineError.DownloadNetworkRestrictError);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the wifi and mobile network types are queried, so any other connection counts as None.
     * Wifi wins when both are connected, so a device on both is never blocked by the wifi-only
     * setting.
     */
    private static Network getConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()) {
            return Network.Wifi;
        } else if (mobileInfo != null && mobileInfo.isAvailable() && mobileInfo.isConnected()) {
            return Network.Mobile;
        }
        return Network.None;
    }


}
