package fr.telrobex.ludo.event.offline;

/**
 * Event send when we want to know the download progress.
 */
public class GetOfflineVideosProgressEvent {

    /**
     * Constructor
     */
    public GetOfflineVideosProgressEvent() {

    }

}
