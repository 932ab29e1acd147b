/*
 * Event carrying a video index, stored as given without any bounds check.
 */
package fr.telrobex.ludo.event.player;

public class PlayVideoIndexEvent {
    private int mVideoIndex;

    public PlayVideoIndexEvent(int videoIndex) {
        this.mVideoIndex = videoIndex;
    }

    public int getVideoIndex() {
        return mVideoIndex;
    }
}
