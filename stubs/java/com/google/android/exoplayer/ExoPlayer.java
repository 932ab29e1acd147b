// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served): not the real library.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decodes and draws nothing. It keeps the play flag, the playback state and a position that runs
 * with SystemClock while playing and ready, and ends at the renderers' duration.
 * Listeners are called on the main Looper.
 */
public class ExoPlayer {

    public static final class Factory {

        private Factory() {
        }

        /**
         * All three arguments are ignored in this stub, whereas the real ExoPlayer 1 factory uses
         * them for the renderer count and the buffering thresholds.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayer();
        }
    }

    public interface Listener {
        /**
         * The only callback in this stub; the real ExoPlayer 1 Listener also declares
         * onPlayWhenReadyCommitted and onPlayerError, so no playback error ever reaches listeners
         * here.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long UNKNOWN_TIME = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private TrackRenderer[] renderers;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionMs;
    private long positionTimeMs = SystemClock.elapsedRealtime();

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        // Goes from PREPARING straight to READY on the next main-Looper turn, loading nothing and
        // with no BUFFERING step, unlike the real player, which buffers media before READY.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_PREPARING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    public int getPlaybackState() {
        return state;
    }

    public int getTrackCount(int rendererIndex) {
        return renderers == null ? 0 : renderers[rendererIndex].getTrackCount();
    }

    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    /**
     * The renderers play no track, so the selection changes nothing.
     */
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            keepPosition();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionTimeMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        keepPosition();
        state = STATE_IDLE;
    }

    /**
     * @return the longest known renderer duration in ms, or UNKNOWN_TIME (live or not prepared).
     */
    public long getDuration() {
        long durationMs = UNKNOWN_TIME;
        if (renderers != null) {
            for (TrackRenderer renderer : renderers) {
                if (renderer.getDurationUs() >= 0) {
                    durationMs = Math.max(durationMs, renderer.getDurationUs() / 1000);
                }
            }
        }
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!playWhenReady || state != STATE_READY) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - positionTimeMs;
        long durationMs = getDuration();
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    private void setState(int state) {
        keepPosition();
        this.state = state;
        scheduleEnd();
        notifyListeners();
    }

    private void keepPosition() {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        long durationMs = getDuration();
        if (playWhenReady && state == STATE_READY && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyListeners() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
