/*
 * Marker event with no data; its type alone signals resuming.
 */
package fr.telrobex.ludo.event.player;

public class ResumeVideoPlayerEvent {
}
