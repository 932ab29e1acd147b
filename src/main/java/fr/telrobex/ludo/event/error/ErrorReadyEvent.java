package fr.telrobex.ludo.event.error;

/**
 * Event model send when error is ready.
 */
public class ErrorReadyEvent {

    /**
     * Constructor.
     */
    public ErrorReadyEvent() {

    }
}
