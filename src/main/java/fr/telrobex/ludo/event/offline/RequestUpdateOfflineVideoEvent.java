package fr.telrobex.ludo.event.offline;

/**
 * Event sent to request an update of an offline video
 */
public class RequestUpdateOfflineVideoEvent {

    /**
     * The id is stored as given, with no null check.
     */
    private final String mVideoId;

    /**
     * Constructor.
     *
     * @param videoId id of video
     */
    public RequestUpdateOfflineVideoEvent(String videoId) {
        mVideoId = videoId;
    }

    /**
     * get the videoId to update.
     *
     * @return videoId
     */
    public String getVideoId() {
        return mVideoId;
    }
}
