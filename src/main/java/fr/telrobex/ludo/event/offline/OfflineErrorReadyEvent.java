package fr.telrobex.ludo.event.offline;

/**
 * Event send when offline error is ready.
 */
public class OfflineErrorReadyEvent {

    /**
     * Constructor.
     * */
    public OfflineErrorReadyEvent() {
    }

}
