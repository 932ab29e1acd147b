package fr.telrobex.player.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * This class receive broadcasts and filter Intent which aren't for current Player instance.
 *
 * Implement onPlayerReceive(Context, Intent) to receive only broadcasts which are for current Player
 * instance.
 * Override getActionFilter() to define which actions you want to receive.
 */
public abstract class FtvPlayerBroadcastReceiver extends FlagedLocalBroadcastReceiver {

    private static final String LOG_TAG = "FtvPlayerBroadcastReceiver";

    private final String mPlayerUUID;

    public FtvPlayerBroadcastReceiver(final Context context, final String uuid) {
        super(context);
        mPlayerUUID = uuid;
    }

    public abstract String[] getActionFilter();

    /**
     * Builds a fresh filter on each call, but once registered later calls are ignored, so changes
     * to getActionFilter() only apply after unregister.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        for (String action : getActionFilter()) {
            filter.addAction(action);
        }
        super.register(filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isPlayerConcerned(intent)) {
            onPlayerReceive(context, intent);
        }
    }

    protected boolean isPlayerConcerned(final Intent intent) {
        // A null player UUID means no broadcast is ever delivered; an intent without the extra is
        // also ignored.
        return mPlayerUUID != null && mPlayerUUID.equals(intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_UUID"));
    }

    /**
     * Do nothing by default.
     *
     * @param context The broadcast receiver context.
     * @param intent The intent to receive.
     */
    public void onPlayerReceive(final Context context, final Intent intent) {

    }

}
