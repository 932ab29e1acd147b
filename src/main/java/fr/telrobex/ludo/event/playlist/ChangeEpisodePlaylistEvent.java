/*
 * Event carrying the position to switch the episode playlist to.
 */
package fr.telrobex.ludo.event.playlist;

public class ChangeEpisodePlaylistEvent {

    private int mPosition;

    public ChangeEpisodePlaylistEvent(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Prints under the label videoPosition, so position 3 logs as videoPosition=3.
     */
    @Override
    public String toString() {
        return "videoPosition=" + mPosition;
    }
}
