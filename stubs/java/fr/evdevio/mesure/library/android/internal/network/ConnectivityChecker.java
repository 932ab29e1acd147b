package fr.evdevio.mesure.library.android.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the eStat SDK's connectivity check (the vendor's class is not available).
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    /**
     * @param context any context; null before {@link fr.evdevio.mesure.library.android.Estat#init(Context)}
     * @return true when the active network is connected. Without a context to ask, the network is
     * assumed connected, as a streaming tagger's own connected flag starts.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
