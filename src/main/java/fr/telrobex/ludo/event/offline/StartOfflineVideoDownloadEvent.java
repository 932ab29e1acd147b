package fr.telrobex.ludo.event.offline;

/**
 * Event send when we start a download of an offline video
 */
public class StartOfflineVideoDownloadEvent {

    /**
     * Not final, though no setter exists; the id is set once.
     */
    private String mVideoId;

    /**
     * Constructor
     *
     * @param videoId videoId
     */
    public StartOfflineVideoDownloadEvent(String videoId) {
        mVideoId = videoId;
    }

    /**
     * get the videoId to download
     * @return the videoId to download
     */
    public String getVideoId() {
        return mVideoId;
    }
}
