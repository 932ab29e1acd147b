/*
 * Wraps the platform MediaPlayer as an IFtvVideoPlayer. The constructor registers the instance as
 * its own listener for the six callback kinds it implements, and sets the data source once,
 * recording whether that worked. prepare stores a start offset and hands off to a main-looper
 * handler, which waits for the surface to become valid, up to a deadline, before calling
 * prepareAsync. Prepared, info and completion callbacks become state changes that
 * maybeReportPlayerState passes to listeners only when the (play flag, state) pair changes; errors
 * become FtvPlayerException. The last reported state gates seeking and start/pause, which act only
 * once ready has been reported.
 */
package fr.telrobex.player.core.video.player.nativ;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.logger.Log;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtvMediaPlayer extends MediaPlayer implements IFtvVideoPlayer,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String LOG_TAG = FtvMediaPlayer.class.getSimpleName();

    /**
     * Defaults to true, so prepared media starts on its own unless setPlayWhenReady(false) is
     * called before onPrepared.
     */
    private boolean mPlayWhenReady = true;
    private Surface mSurface;

    /**
     * Set only when setDataSource in the constructor did not throw IOException; handleCallMessage
     * checks it before any preparation begins.
     */
    private boolean mSetDataSourceSucceed = false;
    /**
     * Offset in milliseconds stored by prepare and applied in onPrepared only when greater than
     * zero.
     */
    private long mSeekWhenReady = 0;

    /**
     * Last percentage from onBufferingUpdate, served by getBufferPercentage; stays 0 until the
     * first update arrives.
     */
    private int mBufferPercent = 0;


    /**
     * Control handed out by getMediaPlayerControl; unlike the bare player calls, its start and
     * pause also update mPlayWhenReady and report the ready state, so listeners see the play flag
     * flip.
     */
    private final MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {
        /**
         * In order to not produce bugs,
         * we have to not get the position from {@link MediaPlayer}
         * while {@link IllegalStateException} raise.
         * Return the lasted position reported instead.
         */
        private int mCurrentPosition = 0;

        @Override
        public void start() {
            FtvMediaPlayer.this.start();
            mPlayWhenReady = true;
            // Listeners hear of this only if the (true, ready) pair differs from the last report,
            // e.g. after a pause.
            maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_READY);
        }

        @Override
        public void pause() {
            FtvMediaPlayer.this.pause();
            mPlayWhenReady = false;
            maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_READY);

        }

        @Override
        public boolean isPlaying() {
            return FtvMediaPlayer.this.isPlaying();
        }

        @Override
        public int getDuration() {
            return FtvMediaPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            try {
                mCurrentPosition = FtvMediaPlayer.this.getCurrentPosition();
            } catch (IllegalStateException ise) {
                Log.v(LOG_TAG, "MediaPlayer dont authorize get current position at current state. Use last one reported instead.");
            }
            return mCurrentPosition;
        }

        @Override
        public void seekTo(int i) {
            // Seeks are dropped unless ready is the last reported state, so a MediaController seek
            // while preparing, buffering or after completion does nothing.
            if (mLastReportedPlaybackState == IFtvVideoPlayer.STATE_READY) {
                FtvMediaPlayer.this.seekTo(i);
            }
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return FtvMediaPlayer.this.getAudioSessionId();
        }

        @Override
        public int getBufferPercentage() {
            return mBufferPercent;
        }
    };

    /**
     * Copy-on-write lets a listener add or remove listeners while being notified; each loop
     * iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * The handler runs on the main looper and keeps a reference to this player for its whole
     * preparation chain.
     */
    private final PrepareHolder mPrepareHolder = new PrepareHolder(this);

    // Reported states: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 completed
    private int mLastReportedPlaybackState = 1;
    /**
     * Starts false while the state starts idle, so with the default play flag of true even a first
     * idle report is sent, because the flag differs.
     */
    private boolean mLastReportedPlayWhenReady;

    public FtvMediaPlayer(Context context, Uri url) {
        super();
        this.setOnBufferingUpdateListener(this);
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);
        this.setOnInfoListener(this);
        this.setOnPreparedListener(this);
        this.setOnVideoSizeChangedListener(this);

        try {
            // Only IOException is caught here; that failure is not reported now but later, when
            // preparation starts and handleCallMessage routes it to onError.
            setDataSource(context, url);
            mSetDataSourceSucceed = true;
        } catch (IOException e) {
            Log.w(LOG_TAG, "SetDataSource error: ", e);
        }
        NetworkUtil.enabledDefaultCookieManager();
    }

    @Override
    public void release() {
        Log.v(LOG_TAG, "Release");
        super.release();
    }

    @Override
    public boolean isPlayingLive() {
        // A duration of zero or less is taken as a live stream.
        return getDuration() <= 0;
    }

    @Override
    public void setSurface(SurfaceHolder holder) {
        // The same Surface object is kept and re-attached by the callback each time the holder
        // recreates it, and detached when it is destroyed.
        mSurface = holder.getSurface();

        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                nativeSetSurface(mSurface);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                nativeSetSurface(null);
            }

        });
        // Attaches at once if already valid; otherwise nativeSetSurface skips it and
        // surfaceCreated or the prepare handler attaches it later.
        nativeSetSurface(mSurface);
    }

    private void nativeSetSurface(Surface surface) {
        // Null always passes so the surface can be detached; a non-null surface is passed only
        // when valid, and any exception is logged and swallowed.
        if (surface == null || surface.isValid()) {
            try {
                super.setSurface(surface);
            } catch (Exception e) {
                Log.d(LOG_TAG, e.getMessage() != null ? e.getMessage() : "MediaPlayer setSurface error");
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The flag is stored in every state, so a value set before preparation is applied in
        // onPrepared; start or pause is forwarded only once ready has been reported.
        mPlayWhenReady = playWhenReady;
        if (mLastReportedPlaybackState == IFtvVideoPlayer.STATE_READY) {
            if (playWhenReady) {
                mMediaPlayerControl.start();
            } else {
                mMediaPlayerControl.pause();
            }
        }
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return mMediaPlayerControl;
    }

    @Override
    public void prepare(long timeInMillisecond) {
        mSeekWhenReady = timeInMillisecond;
        if (mSurface != null) {
            // A surface is set but may not yet be valid; the handler polls for validity before
            // preparing.
            mPrepareHolder.prepareAsync();
        } else {
            Log.v(LOG_TAG, "FtvMediaPlayer could not be prepare with no surface set.");
            // Without a surface no preparation is started, so the idle state is reported and
            // seekTo and setPlayWhenReady on the control leave the player untouched.
            maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_IDLE);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.v(LOG_TAG, "onBufferingUpdate - percent: " + percent + " - mp: " + mp);
        mBufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(LOG_TAG, "onCompletion - mp: " + mp);
        // Reports ended together with the current play flag; a later replay must start from the
        // control or setPlayWhenReady.
        maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(LOG_TAG, "onError what= " + what + " extra= " + extra);
        // Defaults cover any what code not matched below, including this class's own 2000 and
        // 2010, which yield VideoNativePlayerError with the UNIDENTIFIED entry, code 9999.
        FtvPlayerError error = FtvPlayerError.VideoNativePlayerError;
        Error errorCode = Error.UNIDENTIFIED;
        switch (what) {
            // An extra of MEDIA_ERROR_UNSUPPORTED is the unsupported-feature case described in
            // Error.MEDIA_UNSUPPORTED.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // For example, an unknown error with the unsupported extra yields
                // VideoFormatUnsupportedError and text starting "1010:"; any other extra yields
                // "0:VideoView internal error.".
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    error = FtvPlayerError.VideoFormatUnsupportedError;
                    errorCode = Error.MEDIA_UNSUPPORTED;
                } else {
                    errorCode = Error.DEFAULT;
                }
                break;
            // The code onPrepareError sends when prepareAsync throws.
            case MEDIA_ERROR_PREPARE_FAILED:
                error = FtvPlayerError.VideoNativePlayerPrepareError;
                errorCode = Error.DEFAULT;
                break;
            default:
        }
        for (Listener listener : mListeners) {
            // A new exception is built for each listener; its text joins the enum code and
            // message, and its detail keeps the raw what and extra values.
            listener.onError(new FtvPlayerException(
                    error,
                    null,
                    errorCode.code + ":" + errorCode.message,
                    "Native player onError : " + what + ", " + extra
            ));
        }
        // When the platform calls this, returning false makes it call onCompletion next, so
        // listeners also see ended; for calls from PrepareHolder the result is unused.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.v(LOG_TAG, "onInfo - mp: " + mp + " - what: " + what + " - extra: " + extra);
        switch (what) {
            // Buffering start and end map to states 3 and 4; every other info code is ignored.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_BUFFERING);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_READY);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v(LOG_TAG, "onPrepared - mp: " + mp);
        // The seek comes before start so playback begins at the stored offset rather than at zero.
        if (mSeekWhenReady > 0) {
            seekTo((int) mSeekWhenReady);
        }

        if (mPlayWhenReady) {
            start();
        }

        // Ready is reported even when playback was not started, with the flag false, which also
        // enables seeks through the control.
        maybeReportPlayerState(mPlayWhenReady, IFtvVideoPlayer.STATE_READY);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        Log.v(LOG_TAG, "onVideoSizeChanged - mp: " + mp + " - width: " + width + " - height: " + height);
        for (Listener listener : mListeners) {
            // The pixel aspect ratio is always passed as 1.0.
            listener.onVideoSizeChanged(width, height, 1.0f);
        }
    }

    @Override
    public String setSubtitleTrack(String lang) {
        Log.i(LOG_TAG, "SetSubtitleTrack feature is not available on native mediaPlayer");
        // Track selection is unsupported here; null is returned and nothing changes.
        return null;
    }

    @Override
    public String setAudioTrack(String lang) {
        Log.i(LOG_TAG, "SetAudioTrack feature is not available on native mediaPlayer");
        return null;
    }

    private void maybeReportPlayerState(boolean playWhenReady, int playbackState) {
        // For example, with (true, 4) last sent, a buffering start sends (true, 3); a second
        // buffering start sends nothing. The stored pair is updated only after notifying.
        if ((mLastReportedPlayWhenReady != playWhenReady) || (mLastReportedPlaybackState != playbackState)) {
            Log.v(LOG_TAG, "onStateChanged - state: " + playbackState + " - playWhenReady: " + playWhenReady);
            for (Listener listener : mListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Drives preparation on the main thread in three steps: check the data source, poll for a
     * valid surface every 100 ms until a 30-second deadline, then prepare.
     */
    static class PrepareHolder extends Handler {

        private static final int HANDLER_MESS_CALL = 1;
        private static final int HANDLER_MESS_TRY = 2;
        static final int HANDLER_MESS_PREPARE = 3;

        private static final long HANDLER_MESS_CALL_DELAY = 100;
        private static final int PREPARE_TIMEOUT_MS = 30000;


        private final FtvMediaPlayer mMediaPlayer;

        PrepareHolder(FtvMediaPlayer mediaPlayer) {
            super(Looper.getMainLooper());
            mMediaPlayer = mediaPlayer;
        }

        void prepareAsync() {
            // Dropping pending messages means a repeated prepare call restarts the chain instead
            // of running two at once.
            removeCallbacksAndMessages(null);
            sendEmptyMessage(HANDLER_MESS_CALL);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESS_CALL:
                    handleCallMessage();
                    break;
                case HANDLER_MESS_TRY:
                    handleTryMessage(msg.arg1);
                    break;
                case HANDLER_MESS_PREPARE:
                    handlePrepareMessage();
                default:
                    break;
            }

        }

        private void handleCallMessage() {
            Log.v(LOG_TAG, "PrepareHolder - message Call");
            if (!mMediaPlayer.mSetDataSourceSucceed) {
                mMediaPlayer.onError(mMediaPlayer, MEDIA_ERROR_SET_DATA_SOURCE_URI_FAILED, 0);
            } else {
                mMediaPlayer.maybeReportPlayerState(mMediaPlayer.mPlayWhenReady, IFtvVideoPlayer.STATE_PREPARING);
                // The deadline travels in arg1 as an int; handleTryMessage truncates the current
                // time the same way before comparing.
                sendMessage(obtainMessage(HANDLER_MESS_TRY, (int) (System.currentTimeMillis() + PREPARE_TIMEOUT_MS), 0));
            }
        }

        private void handleTryMessage(int deadline) {
            Log.v(LOG_TAG, "PrepareHolder - message Try");
            if ((int) System.currentTimeMillis() > deadline) {
                // The timeout code falls to the default branch of onError, so listeners get the
                // unidentified error.
                mMediaPlayer.onError(mMediaPlayer, MEDIA_ERROR_PREPARE_TIMEOUT_FAILED, 0);
            } else {
                //Waiting until surface is valid
                if (!mMediaPlayer.mSurface.isValid()) {
                    // Re-posts with the same deadline; mSurface is not null here because prepare
                    // only starts the chain when a surface is set.
                    sendMessageDelayed(obtainMessage(HANDLER_MESS_TRY, deadline, 0), HANDLER_MESS_CALL_DELAY);
                } else {
                    sendEmptyMessage(HANDLER_MESS_PREPARE);
                }
            }
        }

        void handlePrepareMessage() {
            Log.v(LOG_TAG, "PrepareHolder - message Prepare");
            try {
                setSurfaceAndPrepareAsync();
            } catch (IllegalStateException e) {
                // prepareAsync throws IllegalStateException when the player is not in a state that
                // allows preparing; it is turned into the 2020 error.
                onPrepareError();
            }
        }

        void onPrepareError() {
            Log.e(LOG_TAG, "mMediaPlayer is already prepared or not yet ready");
            if (mMediaPlayer != null) {
                mMediaPlayer.onError(mMediaPlayer, MEDIA_ERROR_PREPARE_FAILED, 0);
            }
        }

        void setSurfaceAndPrepareAsync() {
            // This resolves to the platform setSurface(Surface), not the holder overload, so the
            // now-valid surface is attached directly just before prepareAsync.
            mMediaPlayer.setSurface(mMediaPlayer.mSurface);
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * Each entry's code and message are joined as "code:message" in the exceptions built by
     * onError.
     */
    public enum Error {
        DEFAULT (0, "VideoView internal error."),
        MEDIA_UNSUPPORTED(1010, "VideoView internal error : " + -1010 + " Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature."),
        UNIDENTIFIED(9999, "VideoView internal unidentified error.");

        final int code;
        final String message;

        Error(int code, String message){
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Error codes of this class, passed to onError as the what value by PrepareHolder.
     */
    public static final int MEDIA_ERROR_SET_DATA_SOURCE_URI_FAILED = 2000;
    public static final int MEDIA_ERROR_PREPARE_TIMEOUT_FAILED = 2010;
    public static final int MEDIA_ERROR_PREPARE_FAILED = 2020;
}
