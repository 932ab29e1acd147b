/*
 * Event reporting a clicked playlist video and its position, with a toString for logging.
 */
package fr.telrobex.ludo.event.playlist;

import fr.telrobex.jeunesse.core.model.Video;

public class VideoPlaylistClickedEvent {
    private int mVideoPosition;
    private Video mVideo;

    public VideoPlaylistClickedEvent(int videoPosition, Video video) {
        mVideoPosition = videoPosition;
        mVideo = video;
    }

    /**
     * Position 2 with a video prints as position=2, video=... followed by the video's own
     * toString; when the video is null, the video part is left out and the video's toString is
     * never called.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("position=");
        builder.append(mVideoPosition);

        if (mVideo != null) {
            builder.append(", video=");
            builder.append(mVideo.toString());
        }
        return builder.toString();
    }

    public Video getVideo() {
        return mVideo;
    }

    public int getVideoPosition() {
        return mVideoPosition;
    }
}
