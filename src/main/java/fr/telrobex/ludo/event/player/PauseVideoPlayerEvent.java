/*
 * Marker event with no data; its type alone signals the pause.
 */
package fr.telrobex.ludo.event.player;

public class PauseVideoPlayerEvent {
}
