/*
 * Represents a playlist failure tied to one FtvVideo, carrying either a PlaylistError reason or a
 * wrapped FtvPlayerException that callers can read back.
 */
package fr.telrobex.player.core.exception;

import fr.telrobex.player.core.init.FtvVideo;

public class FtvPlaylistException extends Exception {

    private static final long serialVersionUID = 2760780434750257558L;

    public final FtvVideo video;
    public final PlaylistError error;
    private final FtvPlayerException mFtvPlayerCause;

    /**
     * Wrapping constructor: error is fixed to CauseByFtvPlayerError, so callers that see that
     * value know to read getFtvPlayerCause. Neither constructor passes a message or cause to
     * Exception, so getMessage and getCause return null.
     */
    public FtvPlaylistException(FtvVideo video, FtvPlayerException ftvPlayerCause) {
        this.video = video;
        this.error = PlaylistError.CauseByFtvPlayerError;
        this.mFtvPlayerCause = ftvPlayerCause;
    }

    /**
     * Used for playlist-level failures with no player error, so getFtvPlayerCause then returns
     * null.
     */
    public FtvPlaylistException(FtvVideo video, PlaylistError error) {
        this.video = video;
        this.error = error;
        this.mFtvPlayerCause = null;
    }

    /**
     * Get the FtvPlayer exception that caused this error, if any.
     *
     * @return FtvPlayerException
     */
    public FtvPlayerException getFtvPlayerCause() {
        return mFtvPlayerCause;
    }

    public enum PlaylistError {

        CauseByFtvPlayerError("Error in playlist controller cause by a FtvPlayer error."),
        Empty("Playlist is empty, impossible to get media to play."),
        HasNoMoreItem("No more item in playlist, impossible to get next media to play."),
        PositionUnknown("Impossible to go to at position in playlist.");

        public final String message;

        PlaylistError(String message) {
            this.message = message;
        }

    }
}
