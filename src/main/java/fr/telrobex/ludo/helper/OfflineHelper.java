/*
 * Tracks the selection of a downloaded video: it looks the video up by its position in the list
 * returned by LudoOfflineManager and, only when one is found, posts a
 * PAGE_MY_VIDEOS_SELECT_EPISODE TagStatEvent on the default EventBus.
 */
package fr.telrobex.ludo.helper;

import android.content.Context;

import fr.telrobex.ludo.event.tracking.TagStatEvent;
import fr.telrobex.ludo.manager.LudoOfflineManager;
import fr.telrobex.player.core.init.FtvVideoOffline;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class OfflineHelper {

    private OfflineHelper() {
        // Throwing here blocks instantiation even through reflection.
        throw new java.lang.AssertionError("Instantiating helper class...");
    }

    private static FtvVideoOffline getOfflineVideoByPlayListPosition(Context context, int position) {

        final List<FtvVideoOffline> videos = LudoOfflineManager.getInstance(context).getFtvVideoOfflines(true);

        if(videos != null && videos.size() > 0) {

            try {
                return videos.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public static void trackOfflineVideo(Context context, int position, int heroSelectedIndex, String heroTitle) {
        final FtvVideoOffline video = getOfflineVideoByPlayListPosition(context, position);

        if(video != null) {
            // TagStatEvent later reports heroSelectedIndex plus one.
            EventBus.getDefault().post(new TagStatEvent(TagStatEvent.STAT_TAG.PAGE_MY_VIDEOS_SELECT_EPISODE,
                    heroSelectedIndex,
                    heroTitle,
                    video.getTitle()));
        }
    }
}
