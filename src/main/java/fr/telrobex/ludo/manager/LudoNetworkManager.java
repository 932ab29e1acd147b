/*
 * Keeps a process-wide flag for network availability, refreshed whenever checkNetwork runs or a
 * CheckConnectivityEvent arrives. The event handler also posts whether the connection is available
 * or slow and an ErrorEvent with a code chosen by availability. Other classes read the flag
 * through the static isNetworkAvailable without querying the system.
 */
package fr.telrobex.ludo.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.telrobex.jeunesse.core.event.CheckConnectivityEvent;
import fr.telrobex.jeunesse.core.event.NetworkAvailabilityChangedEvent;
import fr.telrobex.jeunesse.core.manager.BaseManager;
import fr.telrobex.jeunesse.core.util.NetworkUtils;
import fr.telrobex.ludo.event.error.ErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LudoNetworkManager extends BaseManager {

    /**
     * Serializes writes to the availability flag.
     */
    private static final Object LOCK = new Object();

    private static LudoNetworkManager sSingleton;

    /**
     * Volatile so readers on any thread see the latest write without locking; it stays true until
     * the first check.
     */
    private static volatile boolean sIsNetworkAvailable;

    static {
        sSingleton = null;
        sIsNetworkAvailable = true;
    }

    public LudoNetworkManager(Context context) {
        super(context);
        // Subscribes on construction; destroy unregisters.
        EventBus.getDefault().register(this);
    }

    public static synchronized LudoNetworkManager getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new LudoNetworkManager(context);
        }
        return sSingleton;
    }

    /**
     * Returns the last recorded value, which is true before any check has run.
     */
    public static boolean isNetworkAvailable() {
        return sIsNetworkAvailable;
    }

    private static void setsIsNetworkAvailable(boolean isNetworkAvailable) {
        synchronized (LOCK) {
            sIsNetworkAvailable = isNetworkAvailable;
        }
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(CheckConnectivityEvent event) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // checkNetwork both stores and returns the current availability.
        setsIsNetworkAvailable(checkNetwork());
        // Slow only when the network is available, info exists and NetworkUtils does not rate the
        // type and subtype as fast.
        boolean isSlowConnectivity = sIsNetworkAvailable && networkInfo != null && !NetworkUtils.isFastConnectivity(networkInfo.getType(), networkInfo.getSubtype());
        EventBus.getDefault().post(new NetworkAvailabilityChangedEvent(sIsNetworkAvailable, isSlowConnectivity));
        // Posts code 1 when available and code 2 otherwise.
        if (sIsNetworkAvailable) {
            EventBus.getDefault().post(new ErrorEvent(1));
        } else {
            EventBus.getDefault().post(new ErrorEvent(2));
        }
    }

    public boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A connection still being established counts as available.
        boolean isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        setsIsNetworkAvailable(isNetworkAvailable);
        return isNetworkAvailable;
    }
}
