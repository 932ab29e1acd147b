package fr.telrobex.player.ui.spritesheet;

import android.content.Context;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.webservice.model.Media;

import java.util.List;

/**
 * Helper with no instance state; the caller supplies the player's UUID so the update reaches that
 * player's broadcaster.
 */
public abstract class SpriteSheetHelper {

    /**
     * Broadcasts the sprite sheets kept on the item for the media starting to play. A media
     * without any, such as an ad, sends an empty update so the previous media's sheets are not
     * shown.
     */
    public static void onMediaStartPlaying(Context context, String playerUUID, PlaylistItem currentItem, Media media) {
        // A null item, or a media UUID with no entry in the map, gives null, which is broadcast
        // too; receivers treat null as no sheets.
        List<String> spriteSheets = currentItem != null ? currentItem.getSpriteSheets().get(media.getUUID()) : null;
        FtvPlayerBroadcaster.getInstance(context, playerUUID).sendSpriteSheetUpdated(
                spriteSheets != null ? spriteSheets.toArray(new String[spriteSheets.size()]) : null);
    }
}
