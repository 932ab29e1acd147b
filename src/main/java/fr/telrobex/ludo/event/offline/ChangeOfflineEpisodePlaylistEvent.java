package fr.telrobex.ludo.event.offline;

import fr.telrobex.player.core.init.FtvVideo;

/**
 * Event send when we change the current episode in the playlist
 */
public class ChangeOfflineEpisodePlaylistEvent {

    /**
     * Position and video are stored independently; nothing checks that they refer to the same
     * playlist entry.
     */
    private final int mPosition;
    private final FtvVideo mVideo;

    /**
     * Constructor
     *
     * @param position position
     */
    public ChangeOfflineEpisodePlaylistEvent(int position, FtvVideo video) {
        mPosition = position;
        mVideo = video;
    }

    /**
     * get the position
     * @return the position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * get the video data
     * @return the video
     */
    public FtvVideo getVideo() {
        return mVideo;
    }
}
