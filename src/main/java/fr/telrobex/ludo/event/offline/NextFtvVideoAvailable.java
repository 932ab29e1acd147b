package fr.telrobex.ludo.event.offline;

import fr.telrobex.player.core.init.FtvVideo;

/**
 * Event send to indicate that the next video is available in the playlist
 */
public class NextFtvVideoAvailable {

    /**
     * The position is stored alongside the video with no bound check against the playlist.
     */
    private final FtvVideo mVideo;
    private final int mPosition;

    /**
     * Constructor
     *
     * @param video video
     */
    public NextFtvVideoAvailable(FtvVideo video, int position) {
        mVideo = video;
        mPosition = position;
    }

    /**
     * get the next video available
     *
     * @return the next video available
     */
    public FtvVideo getVideo() {
        return mVideo;
    }

    public int getPosition() {
        return mPosition;
    }
}
