/*
 * Abstracts a video player so callers can prepare, bind a surface, play, switch tracks and release
 * it without depending on one engine; playback itself is driven through the MediaPlayerControl it
 * returns, and state, errors, cues and video size come back through Listener.
 */
package fr.telrobex.player.core.video.player;

import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface IFtvVideoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    void release();

    void prepare(long positionUs);

    void setPlayWhenReady(boolean playWhenReady);

    void setSurface(SurfaceHolder surfaceHolder);

    void stop();

    boolean isPlayingLive();

    String setAudioTrack(String track);

    String setSubtitleTrack(String track);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    MediaController.MediaPlayerControl getMediaPlayerControl();

    /**
     * Cue updates arrive through two methods, one per cue type: the exoplayer2 package for
     * onCuesUpdated and the older exoplayer package for onExo1CuesUpdated.
     */
    interface Listener {

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onCuesUpdated(List<Cue> cues);

        void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> text);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }
}
