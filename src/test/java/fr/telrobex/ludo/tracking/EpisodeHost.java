package fr.telrobex.ludo.tracking;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the ad and tracking tests, beside ui.player.PlayerHost (the episode playing): the broadcasts
 * of one player channel recorded.
 */
public final class EpisodeHost {

    private EpisodeHost() {
    }

    /** The broadcasts of one player channel (a player's or its ads player's UUID): action, video path. */
    public static List<String> record(Context context, String playerUUID, final String... actions) {
        // A CopyOnWriteArrayList lets a caller iterate or print the list while broadcasts are
        // still being added.
        final List<String> seen = new CopyOnWriteArrayList<>();
        new FtvPlayerBroadcastReceiver(context, playerUUID) {
            @Override
            public String[] getActionFilter() {
                return actions;
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {
                seen.add(intent.getAction().replace("fr.telrobex.player.ACTION_", "") + " "
                        + intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH"));
            }
        }.register();
        return seen;
    }
}
