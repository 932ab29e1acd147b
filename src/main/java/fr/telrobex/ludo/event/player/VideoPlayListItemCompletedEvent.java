/*
 * Event carrying the playlist position of a finished item, taken from the constructor's index
 * argument.
 */
package fr.telrobex.ludo.event.player;

public class VideoPlayListItemCompletedEvent {
    private final int mListPosition;

    public VideoPlayListItemCompletedEvent(int index) {
        mListPosition = index;
    }

    public int getListPosition() {
        return mListPosition;
    }
}
