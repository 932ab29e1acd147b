package fr.telrobex.ludo.event.offline;

/**
 * Event send to remove offline videos
 */
public class RemoveOfflineVideosEvent {

    /**
     * Constructor
     */
    public RemoveOfflineVideosEvent() {

    }

}
