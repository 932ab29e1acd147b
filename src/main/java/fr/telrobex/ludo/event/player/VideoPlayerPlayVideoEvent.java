/*
 * Event pairing a video with its position, both stored as given and unchecked against any
 * playlist.
 */
package fr.telrobex.ludo.event.player;

import fr.telrobex.player.core.init.FtvVideo;

public class VideoPlayerPlayVideoEvent {
    private int mVideoPosition;
    private FtvVideo mVideo;

    public VideoPlayerPlayVideoEvent(int videoPosition, FtvVideo video) {
        mVideoPosition = videoPosition;
        mVideo = video;
    }

    public FtvVideo getVideo() {
        return mVideo;
    }

    public int getVideoPosition() {
        return mVideoPosition;
    }
}
