package fr.telrobex.ludo.event.offline;

/**
 * Event to reload the offline videos
 */
public class OfflineReloadEvent {
}
