/*
 * Marker event with no data; its class alone carries the meaning.
 */
package fr.telrobex.ludo.event.offline;

public class RequestUpdateOfflineVideosEvent {
}
