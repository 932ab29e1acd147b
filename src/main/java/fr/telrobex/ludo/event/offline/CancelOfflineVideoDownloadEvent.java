package fr.telrobex.ludo.event.offline;

/**
 * Event send when we cancel a download offline video
 */
public class CancelOfflineVideoDownloadEvent {

    /**
     * The id is stored as given; a null or empty id is not rejected.
     */
    private final String mVideoId;

    /**
     * Constructor
     *
     * @param videoId videoId
     */
    public CancelOfflineVideoDownloadEvent(String videoId) {
        mVideoId = videoId;
    }

    /**
     * get the videoId whose download is cancelled
     * @return the videoId whose download is cancelled
     */
    public String getVideoId() {
        return mVideoId;
    }
}
