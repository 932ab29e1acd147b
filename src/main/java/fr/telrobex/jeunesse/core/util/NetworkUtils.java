package fr.telrobex.jeunesse.core.util;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Network utility class.
 */
public final class NetworkUtils {

    //region CONSTRUCTOR

    private NetworkUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    //endregion CONSTRUCTOR

    //region PUBLIC API

    /**
     * @param type    the network type, {@link android.net.NetworkInfo#getType()}
     * @param subType the network sub type, {@link android.net.NetworkInfo#getSubtype()}
     * @return true for wifi, ethernet and mobile networks from 3G on; false for 2G mobile networks
     * (GPRS, EDGE, CDMA, 1xRTT, iDEN), unknown mobile ones and other types
     */
    public static boolean isFastConnectivity(int type, int subType) {
        // Wifi and ethernet count as fast whatever the subtype.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Every other non-mobile type, such as bluetooth, counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // The subtype is read only for mobile networks. Any mobile subtype not listed here,
        // including ones added in later platform releases, counts as fast.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    //endregion PUBLIC API
}
