/*
 * Carries no data; receivers react to its type alone.
 */
package fr.telrobex.ludo.event.offline;

public class ShowDownloadMessageEvent {
}
