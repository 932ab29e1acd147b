package fr.telrobex.ludo.event.offline;

import fr.telrobex.jeunesse.core.model.Hero;

/**
 * Event send with the download state of the videos.
 */
public class DownloadVideosStateEvent {

    /**
     * The two flags are independent, so both may be true when some videos are stored while others
     * are still downloading.
     */
    private final boolean mHasLocalVideos;
    private final boolean mHasVideosInProgress;
    private final Hero mHero;

    /**
     * Constructor with input data.
     *
     * @param hasVideo indicate if there are local videos.
     */
    public DownloadVideosStateEvent(boolean hasVideo, boolean hasVideosInProgress, Hero hero) {
        mHasLocalVideos = hasVideo;
        mHasVideosInProgress = hasVideosInProgress;
        mHero = hero;
    }

    /**
     * Checks if has local videos.
     *
     * @return true if has local videos
     */
    public boolean hasLocalVideos() {
        return mHasLocalVideos;
    }

    public Hero getHero() {
        return mHero;
    }

    public boolean hasVideosInProgress() {
        return mHasVideosInProgress;
    }
}
