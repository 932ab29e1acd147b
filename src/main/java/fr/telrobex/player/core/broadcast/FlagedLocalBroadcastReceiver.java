package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import fr.telrobex.player.util.logger.Log;

/**
 * Abstract class to register and unregister BroadcastReceiver safely.
 *
 * Methods {@link #register(IntentFilter)} and {@link #unregister()} can be safely called twice (no
 * exception thrown).
 */
public abstract class FlagedLocalBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "FlagedLocalBroadcastReceiver";

    /**
     * True only between a successful register and a successful unregister; read without the lock
     * by isRegister().
     */
    protected boolean mIsRegister = false;

    private final Context mContext;

    public FlagedLocalBroadcastReceiver(final Context context) {
        // Unlike the global variant, the given context is kept as is, so it may be an activity
        // that stays referenced.
        mContext = context;
    }

    /**
     * Register current receiver.
     *
     * @param intentFilter The intent filter to use to register receiver
     */
    public void register(final IntentFilter intentFilter) {
        try {
            synchronized (this) {
                if (!mIsRegister) {
                    // Local broadcasts stay inside this process and are not seen by other
                    // applications.
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(this, intentFilter);
                    mIsRegister = true;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when registering broadcast receiver.", e);
        }
    }

    /**
     * Unregister current receiver.
     */
    public void unregister() {
        try {
            synchronized (this) {
                // Skipping when not registered makes repeated unregister calls no-ops.
                if (mIsRegister) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                    mIsRegister = false;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when unregistering broadcast receiver.", e);
        }
    }

    public boolean isRegister() {
        return mIsRegister;
    }
}
