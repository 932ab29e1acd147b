/*
 * Manages the player lifecycle for one Media: it creates an IFtvVideoPlayer of the requested
 * renderer type on demand and tracks progress in a PlayConfigState, changed under the instance
 * monitor by prepare(), play() and the listener's fallback paths. prepare() may build and buffer a
 * player from position 0 before any PlayConfigListener is set; in that case the inner player
 * listener only moves PrepareCalled to Prepared on READY, or drops the player back to Created on
 * error. play() stores the PlayConfigListener, keeps a Prepared player or builds a fresh one,
 * attaches the surface and prepares at the start position. From then on player states, errors,
 * size changes and cues are forwarded to that listener.
 */
package fr.telrobex.player.core.video.playconfig;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.core.video.VideoFormat;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.core.video.player.drm.FtvDrmExoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.core.video.player.nativ.FtvMediaPlayer;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.gio.Video;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.List;

public class PlayConfig {

    private static final String LOG_TAG = PlayConfig.class.getSimpleName();

    /**
     * Stream type codes; getTypeFromMediaFormat yields DASH, HLS or OTHER, and obtainVideoPlayer
     * passes the result only to FtvExoPlayer.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Substrings searched case-sensitively in the video path when the format code is not
     * recognised.
     */
    private static final String VIDEO_PATH_DASH_PATTERN = ".mpd";
    private static final String VIDEO_PATH_HLS_PATTERN = "hls";
    private static final String VIDEO_PATH_M3U8_PATTERN = ".m3u8";
    /**
     * Number of leading UUID characters kept in mLogMediaTag to tell configs apart in the logs.
     */
    private static final int MEDIA_TAG_LENGTH = 4;

    private final RendererType mVideoRendererType;
    private final Context mContext;
    private final FtvPlayerAttrs mFtvPlayerAttrs;
    public final Media media;
    private final WeakReference<Activity> mActivityWeakRef;

    /**
     * Lifecycle stage that prepare(), play() and the player listener branch on.
     */
    private PlayConfigState mState;
    /**
     * Null until prepare() or play() builds one; play() replaces it from any state but Prepared.
     */
    private IFtvVideoPlayer mVideoPlayer;
    /**
     * Null until play() sets it; while null, player events are not forwarded and the listener
     * takes its pre-buffering paths instead.
     */
    private PlayConfigListener mPlayConfigListener;
    private int mMediaDurationMs = 0;
    private int mStartPositionMs = 0;
    /**
     * Holds the refreshRateInMs given to the constructor; isExpired() compares it against
     * System.currentTimeMillis().
     */
    private long mExpireTimeMs = 0;
    private final String mLogMediaTag;

    protected PlayConfig(Context context, FtvPlayerAttrs ftvPlayerAttrs, RendererType videoRendererType, Media media, long refreshRateInMs, WeakReference<Activity> activityWeakRef) {
        Log.d(this.getClass().getSimpleName(), "PlayConfig constructor - media UUID: " + media.getUUID());
        this.media = media;
        this.mContext = context;
        this.mFtvPlayerAttrs = ftvPlayerAttrs;
        this.mVideoRendererType = videoRendererType;
        this.mExpireTimeMs = refreshRateInMs;
        this.mActivityWeakRef = activityWeakRef;
        this.mLogMediaTag = media.getUUID().toString().substring(0, MEDIA_TAG_LENGTH);
        setState(PlayConfigState.Created);

        // A non-ad media takes over the start position from the shared attrs: 90 s becomes 90000
        // ms here, and startPositionSec is reset to 0 so a later config does not apply it again;
        // for ads it stays pending.
        if (!media.isAd() && ftvPlayerAttrs.startPositionSec > 0) {
            mStartPositionMs = ftvPlayerAttrs.startPositionSec * 1000;
            ftvPlayerAttrs.startPositionSec = 0;
        }
    }

    /**
     * Maps a format code, or failing that the video path, to a TYPE_ constant. A code that
     * VideoFormat.valueFromCode recognises decides alone: hls_v1_os gives TYPE_HLS and mp4 gives
     * TYPE_OTHER. An unrecognised code falls back to the path, where the HLS markers are checked
     * before .mpd, so a path that holds both gives TYPE_HLS.
     */
    protected static int getTypeFromMediaFormat(final String format, final String path) {
        Log.v(LOG_TAG, "getTypeFromMediaFormat: " + format + " (path:" + path + ")");
        final VideoFormat videoFormat = VideoFormat.valueFromCode(format);
        if (videoFormat != null && videoFormat != VideoFormat.unidentified) {
            switch (videoFormat) {
                case hls_v5:
                case hls_v1:
                case hls:
                case m3u8:
                    Log.v(LOG_TAG, "return: TYPE_HLS (" + TYPE_HLS + ")");
                    return TYPE_HLS;
                case dash:
                    Log.v(LOG_TAG, "return: TYPE_DASH (" + TYPE_DASH + ")");
                    return TYPE_DASH;
                default:
                    Log.v(LOG_TAG, "return: TYPE_OTHER (" + TYPE_OTHER + ")");
                    return TYPE_OTHER;
            }
        } else {
            // With no recognised code and no path there is nothing left to inspect.
            if (path == null) {
                Log.v(LOG_TAG, "return: TYPE_OTHER (" + TYPE_OTHER + ")");
                return TYPE_OTHER;
            }
            if (path.contains(VIDEO_PATH_HLS_PATTERN) || path.contains(VIDEO_PATH_M3U8_PATTERN)) {
                Log.v(LOG_TAG, "return: TYPE_HLS (" + TYPE_HLS + ")");
                return TYPE_HLS;
            } else if (path.contains(VIDEO_PATH_DASH_PATTERN)) {
                Log.v(LOG_TAG, "return: TYPE_DASH (" + TYPE_DASH + ")");
                return TYPE_DASH;
            } else {
                Log.v(LOG_TAG, "return: TYPE_OTHER (" + TYPE_OTHER + ")");
                return TYPE_OTHER;
            }
        }
    }

    public IFtvVideoPlayer getPlayer() {
        return mVideoPlayer;
    }

    /**
     * Pre-buffers without playing: it only acts from Created, discards any earlier player and
     * prepares from 0 with playWhenReady false, leaving the start position for play(). No
     * PlayConfigListener is needed, so READY then moves the state to Prepared.
     */
    public void prepare() {
        synchronized (this) {
            Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " prepare - mState: " + mState);
            if (mState == PlayConfigState.Created) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.release();
                }
                mVideoPlayer = obtainVideoPlayer();
                mVideoPlayer.addListener(mPlayerListener);
                mVideoPlayer.setPlayWhenReady(false);
                mVideoPlayer.prepare(0);
                setState(PlayConfigState.PrepareCalled);
            }
        }
    }

    /**
     * Builds a new player on each call from media.getVideoPath(). The DRM player also takes the
     * Video's DRM policy, or null for other Media types. The first ExoPlayer needs the stream
     * type, and ExoPlayer2 covers any other renderer value.
     */
    private IFtvVideoPlayer obtainVideoPlayer() {
        switch (mVideoRendererType) {
            case MediaPlayer:
                return new FtvMediaPlayer(mContext, Uri.parse(media.getVideoPath()));
            case VuDrmPlayer:
                Toast.makeText(mContext, "VuDrmPlayer", Toast.LENGTH_LONG).show();
                String formatName = (media instanceof Video) ? ((Video) media).getDrmPolicy() : null;
                return new FtvDrmExoPlayer(mContext, mFtvPlayerAttrs, Uri.parse(media.getVideoPath()), formatName, mActivityWeakRef);
            case ExoPlayer:
                return new FtvExoPlayer(mContext, mFtvPlayerAttrs, getTypeFromMediaFormat(media.getFormat(), media.getVideoPath()), Uri.parse(media.getVideoPath()));
            case ExoPlayer2:
            default:
                return new FtvExoPlayer2(mContext, mFtvPlayerAttrs, Uri.parse(media.getVideoPath()));
        }
    }

    /**
     * Starts playback on the given surface. The listener is stored before the state check, so even
     * the early return from PlayCalled replaces it. A Prepared player is kept along with what it
     * has buffered; every other state except PlayCalled gets a fresh player. Prepare then runs at
     * mStartPositionMs, for example 90000 ms for a 90 s start.
     */
    public void play(final SurfaceHolder view, final PlayConfigListener listener, final boolean playWhenReady) {
        synchronized (this) {
            Log.v(LOG_TAG, this.mLogMediaTag + " play - listener: " + listener + " - mState: " + mState + " - playWhenReady: " + playWhenReady + " - mStartPositionMs: " + mStartPositionMs);
            mPlayConfigListener = listener;
            switch (mState) {
                case Prepared:
                    break;
                case Created:
                case Paused:
                case Released:
                case PrepareCalled:
                    if (mVideoPlayer != null) {
                        mVideoPlayer.release();
                        mVideoPlayer = null;
                    }
                    mVideoPlayer = obtainVideoPlayer();
                    mVideoPlayer.addListener(mPlayerListener);
                    break;
                // Only PlayCalled reaches this branch; the current player keeps running untouched.
                default:
                    // already playing
                    return;
            }
            mVideoPlayer.setSurface(view);
            mVideoPlayer.setPlayWhenReady(playWhenReady);
            mVideoPlayer.prepare(mStartPositionMs);
            setState(PlayConfigState.PlayCalled);
        }
    }

    /**
     * Marks Paused so that the next play() discards the current player and builds a new one.
     */
    public void onPlayerPaused() {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " onPlayerPaused - mState: " + mState);
        setState(PlayConfigState.Paused);
    }


    /**
     * One listener instance is added to every player this config builds; with a PlayConfigListener
     * set it forwards events, otherwise it only keeps the pre-buffer state up to date.
     */
    private final IFtvVideoPlayer.Listener mPlayerListener = new IFtvVideoPlayer.Listener() {
        @Override
        public void onStateChanged(boolean playWhenReady, final int state) {
            Log.v(LOG_TAG, mLogMediaTag + " onStateChanged: " + state + " - playWhenReady: " + playWhenReady);
            if (mPlayConfigListener != null) {
                // States other than these five are ignored.
                switch (state) {
                    case IFtvVideoPlayer.STATE_ENDED:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_ENDED (" + state + ")");
                        mPlayConfigListener.onEnded(PlayConfig.this);
                        break;
                    case IFtvVideoPlayer.STATE_PREPARING:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_PREPARING (" + state + ")");
                        mPlayConfigListener.onPreparing(PlayConfig.this);
                        break;
                    case IFtvVideoPlayer.STATE_READY:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_READY (" + state + ")");
                        mPlayConfigListener.onReady(PlayConfig.this, playWhenReady);
                        break;
                    case IFtvVideoPlayer.STATE_BUFFERING:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_BUFFERING (" + state + ")");
                        mPlayConfigListener.onBuffering(PlayConfig.this);
                        break;
                    case IFtvVideoPlayer.STATE_IDLE:
                        Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_IDLE (" + state + ")");
                        mPlayConfigListener.onIdle(PlayConfig.this);
                        break;
                }
            } else {
                // Pre-buffering path: READY after prepare() marks the player as reusable by
                // play(); other states change nothing.
                synchronized (PlayConfig.this) {
                    if (IFtvVideoPlayer.STATE_READY == state && PlayConfigState.PrepareCalled == mState) {
                        setState(PlayConfigState.Prepared);
                    }
                }
            }
        }

        @Override
        public void onError(Exception error) {
            Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onError: ", error);
            // Errors are wrapped by type: SocketTimeoutException becomes PlayingTimeoutError; an
            // ExoPlaybackException caused by an unrecognised input format from either ExoPlayer
            // version becomes VideoExoPlayerInternalTrackRendererError, and any other
            // ExoPlaybackException becomes VideoExoPlayerError; an FtvPlayerException passes
            // through unchanged; anything else becomes VideoNativePlayerError.
            if (mPlayConfigListener != null) {
                if (error instanceof SocketTimeoutException) {
                    mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.PlayingTimeoutError, null, error));
                } else if (error instanceof ExoPlaybackException) {
                    if (error.getCause() != null && (error.getCause() instanceof UnrecognizedInputFormatException || error.getCause() instanceof ExtractorSampleSource.UnrecognizedInputFormatException)) {
                        mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerInternalTrackRendererError, null, error));
                    } else {
                        mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerError, null, error));
                    }
                } else if (error instanceof FtvPlayerException) {
                    mPlayConfigListener.onError(PlayConfig.this, (FtvPlayerException) error);
                } else {
                    mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoNativePlayerError, null, error));
                }
            } else {
                // With no listener, the failed pre-buffered player is released and dropped, and
                // going back to Created lets a later prepare() or play() start over.
                synchronized (PlayConfig.this) {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.release();
                    }
                    mVideoPlayer = null;
                    setState(PlayConfigState.Created);
                }
            }

        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onVideoSizeChanged: " + width + "x" + height + ", " + pixelWidthHeightRatio);
            if (mPlayConfigListener != null) {
                mPlayConfigListener.onVideoSizeChanged(PlayConfig.this, width, height, pixelWidthHeightRatio);
            }
        }

        // There are two cue callbacks because ExoPlayer 2 and ExoPlayer 1 use different Cue
        // classes; each is forwarded only once play() has set a listener.
        @Override
        public void onCuesUpdated(List<Cue> cues) {
            if (mPlayConfigListener != null) {
                mPlayConfigListener.onCuesUpdated(cues);
            }
        }

        @Override
        public void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> cues) {
            if (mPlayConfigListener != null) {
                mPlayConfigListener.onExo1CuesUpdated(cues);
            }
        }
    };

    public boolean isExpired() {
        return System.currentTimeMillis() > mExpireTimeMs;
    }

    public long getMediaDurationInMs() {
        return mMediaDurationMs;
    }

    /**
     * Zero falls back to the media's own duration in seconds, so 0 for a 120 s media stores 120000
     * ms. The value is written back to the media in whole seconds, rounded half up: 90400 ms
     * stores 90, and 90500 ms stores 91.
     */
    public void setMediaDurationInMs(int durationInMs) {
        if (durationInMs == 0 && media.getDuration() > 0) {
            durationInMs = media.getDuration() * 1000;
        }
        mMediaDurationMs = durationInMs;
        media.setDuration(Math.round(durationInMs / 1000.0f));
    }

    public int getStartPositionMs() {
        return mStartPositionMs;
    }

    /**
     * Later play() calls then prepare from 0 instead of the start position taken in the
     * constructor.
     */
    public void resetStartPosition() {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " resetStartPosition");
        mStartPositionMs = 0;
    }

    /**
     * Releases the player and marks Released; the reference is kept, and a later play() from
     * Released builds a new player.
     */
    public void release() {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " release");
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        setState(PlayConfigState.Released);
    }

    /**
     * Delegates to the current player and returns its result, so prepare() or play() must have
     * created a player first.
     */
    public String setSubtitleTrack(String trackLang) {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " setSubtitleTrack: " + trackLang);
        return mVideoPlayer.setSubtitleTrack(trackLang);
    }

    /**
     * Same precondition as setSubtitleTrack.
     */
    public String setAudioTrack(String trackLang) {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " setAudioTrack: " + trackLang);
        return mVideoPlayer.setAudioTrack(trackLang);
    }

    /**
     * Receives what mPlayerListener forwards once play() has set it; the state, error and size
     * callbacks carry the PlayConfig they came from, but the cue callbacks do not.
     */
    public interface PlayConfigListener {
        void onPreparing(PlayConfig playConfig);

        void onReady(PlayConfig playConfig, boolean playWhenReady);

        void onBuffering(PlayConfig playConfig);

        void onEnded(PlayConfig playConfig);

        void onIdle(PlayConfig playConfig);

        void onError(PlayConfig playConfig, FtvPlayerException exception);

        void onVideoSizeChanged(PlayConfig playConfig, int width, int height, float pixelWidthHeightRatio);

        void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> cues);

        void onCuesUpdated(List<Cue> text);
    }

    /**
     * The only writer of mState; logs each transition with the media tag.
     */
    private void setState(final PlayConfigState state) {
        Log.d(this.getClass().getSimpleName(), this.mLogMediaTag + " setState: " + state);
        mState = state;
    }

}
