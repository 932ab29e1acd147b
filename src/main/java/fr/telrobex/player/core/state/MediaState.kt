/*
 * The playback states of the media, reported through the state listener callback.
 */
package fr.telrobex.player.core.state

enum class MediaState {
    COMPLETED,
    PLAYING,
    PAUSED,
    STOPPED
}
