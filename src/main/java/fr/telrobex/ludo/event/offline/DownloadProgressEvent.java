package fr.telrobex.ludo.event.offline;

/**
 * Event send when the download is in progress
 */
public class DownloadProgressEvent {

    /**
     * Stored unchecked; no range such as 0 to 100 is enforced here.
     */
    private final int mProgress;

    /**
     * Constructor
     *
     * @param progress progress
     */
    public DownloadProgressEvent(int progress) {
        mProgress = progress;
    }

    /**
     * get the download progress
     * @return the download progress
     */
    public int getProgress() {
        return mProgress;
    }
}
