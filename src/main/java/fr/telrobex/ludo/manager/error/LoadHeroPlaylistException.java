package fr.telrobex.ludo.manager.error;

/**
 * Raised when the playlist of the requested hero cannot be loaded.
 */
public class LoadHeroPlaylistException extends Exception {

    /**
     * The message is the only detail carried; no cause is attached.
     */
    public LoadHeroPlaylistException(String message) {
        super(message);
    }
}
