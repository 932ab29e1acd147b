/*
 * Event pairing a started item's position with the playlist size; neither value is checked, so the
 * position may fall outside the size.
 */
package fr.telrobex.ludo.event.player;

public class VideoPlayListItemStartedEvent {
    private int mPosition;
    private int mVideoPlaylistSize;

    public VideoPlayListItemStartedEvent(int position, int videoPlaylistSize) {
        this.mPosition = position;
        this.mVideoPlaylistSize = videoPlaylistSize;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getVideoPlaylistSize() {
        return mVideoPlaylistSize;
    }
}
