package fr.telrobex.ludo.event.playlist;

/**
 * Marker event with no data; asks for the hero playlist to be reloaded.
 */
public class RefreshHeroPlaylistEvent {
    public RefreshHeroPlaylistEvent() {
    }
}
