/*
 * Marker event with no data; its type alone signals that playback started.
 */
package fr.telrobex.ludo.event.player;

public class VideoPlayerStartedEvent {
}
