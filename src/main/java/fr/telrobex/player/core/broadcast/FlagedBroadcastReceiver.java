package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import fr.telrobex.player.util.logger.Log;

/**
 * Abstract class to register and unregister BroadcastReceiver safely.
 *
 * Methods {@link #register(IntentFilter)} and {@link #unregister()} can be safely called twice (no
 * exception thrown).
 */
public abstract class FlagedBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "FlagedBroadcastReceiver";

    /**
     * Set only after a successful register call and cleared only after a successful unregister, so
     * a failed call leaves the flag unchanged.
     */
    protected boolean isRegister = false;

    /**
     * The application context.
     */
    private final Context mContext;

    /**
     * Constructor.
     * @param context Context
     */
    public FlagedBroadcastReceiver(final Context context) {
        // The application context is kept so the receiver does not hold an activity or service
        // alive; registration happens on that application context.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Register current receiver.
     *
     * @param intentFilter The intent filter to use to register receiver
     */
    public void register(final IntentFilter intentFilter) {
        try {
            synchronized (this) {
                // Guards against a second registration; calling register twice keeps the first
                // filter and ignores the new one.
                if (!isRegister) {
                    mContext.registerReceiver(this, intentFilter);
                    isRegister = true;
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so callers get no signal that registration did not happen.
            Log.w(LOG_TAG, "Error when registering broadcast receiver.", e);
        }
    }

    /**
     * Unregister current receiver.
     */
    public void unregister() {
        try {
            synchronized (this) {
                // Unregistering a receiver that was never registered throws, so the flag skips
                // that call.
                if (isRegister) {
                    mContext.unregisterReceiver(this);
                    isRegister = false;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when unregistering broadcast receiver.", e);
        }
    }
}
