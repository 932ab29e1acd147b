package fr.telrobex.ludo.event.offline;

/**
 * Event send when we remove a video
 */
public class RemoveOfflineVideoEvent {

    /**
     * Not final, though no setter exists; the id is set once.
     */
    private String mVideoId;

    /**
     * Constructor
     *
     * @param videoId videoId
     */
    public RemoveOfflineVideoEvent(String videoId) {
        mVideoId = videoId;
    }

    /**
     * get the videoId to remove
     * @return the videoId to remove
     */
    public String getVideoId() {
        return mVideoId;
    }
}
