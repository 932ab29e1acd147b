/*
 * Empty class with no fields or methods; instances carry no data.
 */
package fr.telrobex.ludo.event.tracking;

public class CallAudienceURLEvent {
}
