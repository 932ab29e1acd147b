/*
 * Plays one media at a time on a surface. playMedia gets a PlayConfig from the controller, and
 * playConfig starts it after releasing any earlier config. The anonymous PlayConfigListener then
 * reacts to player states: it tracks buffering, builds the FtvVideoPlayerControl on the first
 * ready state, reapplies saved audio and subtitle choices and notifies the FtvPlayerCoreListener.
 * CheckPositionHandler polls the position on the main looper while playing, treating a position
 * that has not moved as buffering, and raises position and almost-complete callbacks. Teardown
 * happens in layers: stop broadcasts and releases the player, reinit drops the config and clears
 * the surface, and unregister detaches the tracking helpers created in the constructor.
 */
package fr.telrobex.player.core;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.playconfig.PlayConfig;
import fr.telrobex.player.core.video.playconfig.PlayConfigController;
import fr.telrobex.player.core.video.player.FtvVideoPlayerControl;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.tracking.ad.AdTrackingManager;
import fr.telrobex.player.tracking.estat.EStatReceiver;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.SurfaceUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.ad.Ad;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtvPlayerCore {

    private static final String LOG_TAG = FtvPlayerCore.class.getSimpleName();

    private final Context mContext;
    private final SurfaceHolder mSurfaceHolder;
    private final FtvPlayerAttrs mAttributes;
    /**
     * Polls playback position; every stop path clears its whole message queue.
     */
    private final CheckPositionHandler mCheckPositionHandler;
    private final FtvPlayerBroadcaster mBroadcaster;
    private final AudioManager mAudioManager;
    private final PlayConfigController mPlayConfigController;
    /**
     * Copy-on-write lets listeners be added while onVideoSizeChanged is iterating, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<VideoSizeChangeListener> mVideoSizeChangeListeners;

    /**
     * Current configuration; null before the first play, after reinit, and after a start that
     * threw.
     */
    private PlayConfig mPlayConfig;
    /**
     * Created on the first onReady after a config is set, and set back to null by stop, reinit and
     * onEnded, so the next ready state builds a fresh one for the new player.
     */
    private FtvVideoPlayerControl mMediaPlayerControl;

    /**
     * Null when EStat tracking is disabled in FtvPlayerConfiguration at construction;
     * mAdTrackingManager follows the same rule for ad tracking.
     */
    private EStatReceiver mEStatReceiver;
    private AdTrackingManager mAdTrackingManager;
    private NiceFtvPlugin mNicePlugin;

    /**
     * Makes buffering start and end broadcasts fire only on a change of state, not on every poll.
     */
    private boolean mIsBuffering = false;
    /**
     * Set by onPlayerPaused and cleared by onPlayerResumed; while it is set, playConfig refuses to
     * start anything.
     */
    private boolean mPlayerIsPaused = false;

    private FtvPlayerCoreListener mListener;

    /**
     * Receives the state callbacks of whichever config is being played; one instance is shared by
     * all configs.
     */
    private final PlayConfig.PlayConfigListener mPlayConfigListener = new PlayConfig.PlayConfigListener() {

        // Cleared in onPreparing and set on the first onReady, so onStartPlaying fires once per
        // preparation rather than after every rebuffer or pause.
        private boolean mIsOnStartPlayingCalled;

        @Override
        public void onIdle(PlayConfig pPlayConfig) {
            Log.v(LOG_TAG, "onIdle");
            // The Nice plugin is fed only for ExoPlayer2-backed configs; playConfig uses the same
            // test before fireStartAdapter.
            if (pPlayConfig.getPlayer() instanceof FtvExoPlayer2) {
                mNicePlugin.setMedia(pPlayConfig.media);
                mNicePlugin.setExoPlayer((FtvExoPlayer2) mPlayConfig.getPlayer());
            }
        }

        @Override
        public void onBuffering(PlayConfig pPlayConfig) {
            Log.v(LOG_TAG, "onBuffering");

            onStartBuffering();
        }

        @Override
        public void onPreparing(PlayConfig pPlayConfig) {
            Log.v(LOG_TAG, "onPreparing");

            mIsOnStartPlayingCalled = false;

            onStartBuffering();

            // Clears any cues left over from the previous media before the new one shows its own.
            resetSubtitles();
        }

        @Override
        public void onReady(PlayConfig pPlayConfig, boolean pPlayWhenReady) {
            Log.v(LOG_TAG, "onReady: " + pPlayWhenReady);

            // Reaching ready ends any buffering period begun in onPreparing or onBuffering.
            onStopBuffering();

            // The control is bound to this config's player and media and registered once; later
            // ready states reuse it.
            if (mMediaPlayerControl == null) {
                mMediaPlayerControl = new FtvVideoPlayerControl(mContext,
                        mAttributes.playerUUID,
                        pPlayConfig.getPlayer(),
                        pPlayConfig.media);
                mMediaPlayerControl.register();
            }
            // Reapplies the user's stored language choices on each ready state; these setters go
            // through mPlayConfig, which playConfig has already set to this config. The returned
            // track names are passed to onStartPlaying.
            String selectedAudioTrack = setAudioTrack(MultiAudioUtils.getSelectedTrack(mContext));
            String selectedSubTitle = setSubtitleTrack(CaptionUtils.getSelectedTrack(mContext));

            if (!mIsOnStartPlayingCalled) {
                // Duration is read from the control only on the first ready state, because a
                // rebuffer does not change it.
                pPlayConfig.setMediaDurationInMs(mMediaPlayerControl.getDuration());
                mIsOnStartPlayingCalled = true;
                // Live status comes from the player at this point; with no player the media is
                // marked not live.
                mPlayConfig.media.setLive(mPlayConfig.getPlayer() != null && mPlayConfig.getPlayer().isPlayingLive());
                if (mListener != null) {
                    // Start position is passed in whole seconds: a start of 90500 ms gives 90.
                    mListener.onStartPlaying(pPlayConfig.media, pPlayWhenReady, mPlayConfig.getStartPositionMs() / 1000, selectedAudioTrack, selectedSubTitle);
                }
            }

            // Polling and audio focus run only when playback will actually proceed; a
            // ready-but-paused state stops polling.
            if (pPlayWhenReady) {
                mCheckPositionHandler.startCheckingVideoPosition();
                requestAudioFocus();
            } else {
                mCheckPositionHandler.stopCheckingVideoPosition();
            }
        }

        @Override
        public void onEnded(PlayConfig pPlayConfig) {
            Log.v(LOG_TAG, "onEnded");
            // VideoEndReached is not a pause-like cause, so stop also calls reinit and mPlayConfig
            // becomes null; pPlayConfig still supplies the media below.
            stop(StopCauseBy.VideoEndReached);
            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.unregister();
                mMediaPlayerControl = null;
            }
            if (mListener != null) {
                mListener.onCompleted(pPlayConfig.media);
            }
            // Audio focus is given up here on completion, not on stop or pause.
            abandonAudioFocus();
        }

        @Override
        public void onError(PlayConfig pPlayConfig, FtvPlayerException pException) {
            Log.v(LOG_TAG, "onError");
            // Only polling is halted; the player is not stopped, and the listener decides what to
            // do with the error.
            mCheckPositionHandler.stopCheckingVideoPosition();
            mListener.onError(pPlayConfig.media, pException);
        }

        @Override
        public void onVideoSizeChanged(PlayConfig pPlayConfig, int width, int height, float pixelWidthHeightRatio) {
            Log.v(LOG_TAG, "onVideoSizeChanged");
            // Forwards the raw width, height and pixel aspect ratio to each listener in the order
            // they were added.
            for (VideoSizeChangeListener videoSizeChangeListener : mVideoSizeChangeListeners) {
                videoSizeChangeListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCuesUpdated(List<Cue> cues) {
            // A null list, as sent by resetSubtitles, tells the listener to clear its displayed
            // subtitles.
            if(mListener!=null) {
                mListener.onCuesUpdated(cues);
            }
        }

        @Override
        public void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> pCues) {
            if(mListener!=null) {
                mListener.onExo1CuesUpdated(pCues);
            }
        }
    };

    /**
     * Reached only through Builder.getPlayerCore. Fields are assigned first because initReceiver
     * reads mContext and mAttributes.
     */
    private FtvPlayerCore(Context context,
                          FtvPlayerAttrs ftvPlayerAttrs,
                          FtvPlayerBroadcaster broadcaster,
                          SurfaceHolder pSurfaceHolder,
                          WeakReference<Activity> activityWeakReference
    ) {
        mContext = context;
        // Used only to request and abandon audio focus.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAttributes = ftvPlayerAttrs;
        mBroadcaster = broadcaster;
        mSurfaceHolder = pSurfaceHolder;
        mPlayConfigController = new PlayConfigController(context, ftvPlayerAttrs, activityWeakReference);
        mCheckPositionHandler = new CheckPositionHandler(this);
        mVideoSizeChangeListeners = new CopyOnWriteArrayList<>();

        initReceiver();
    }

    /**
     * EStat and ad tracking are created only if enabled when the core is built; toggling the
     * configuration later has no effect on this instance. The Nice plugin is looked up per player
     * UUID on the application context and registered at once.
     */
    private void initReceiver() {
        if(FtvPlayerConfiguration.getInstance().isEStatEnabled()) {
            mEStatReceiver = new EStatReceiver(mContext, mAttributes);
        }

        if(FtvPlayerConfiguration.getInstance().isAdTrackingEnabled()) {
            mAdTrackingManager = new AdTrackingManager(mContext, mAttributes.playerUUID, AdTrackingManager.Renderer.ExoPlayer);
        }

        mNicePlugin = NiceFtvPlugin.Companion.getInstance(mContext.getApplicationContext(), mAttributes.playerUUID);
        mNicePlugin.register();
    }

    public void addVideoSizeChangeListener(VideoSizeChangeListener listener) {
        mVideoSizeChangeListeners.add(listener);
    }

    /**
     * Re-enables playConfig and re-registers every helper that exists, but does not restart
     * playback; resumeCurrent does that.
     */
    public void onPlayerResumed() {
        Log.v(LOG_TAG, "onPlayerResumed().");
        mPlayerIsPaused = false;
        if (mEStatReceiver != null) {
            mEStatReceiver.register();
        }
        if (mAdTrackingManager != null) {
            mAdTrackingManager.register();
        }
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.register();
        }
        if (mNicePlugin != null) {
            mNicePlugin.register();
        }

    }

    /**
     * The paused flag is set before pauseOrStop so no new play can start meanwhile. isFullRelease
     * is false, so the Nice plugin stays registered; EStat is unregistered only when the activity
     * itself paused.
     */
    public void onPlayerPaused(FtvPlayerState state, boolean isActivityPaused) {
        Log.v(LOG_TAG, "onPlayerPaused()");
        mPlayerIsPaused = true;
        if (mPlayConfig != null) {
            mPlayConfig.onPlayerPaused();
            pauseOrStop(state, isActivityPaused);
        }

        unregister(false, isActivityPaused);
    }

    /**
     * Returns 0 when no control exists yet, as before the first ready state or after stop.
     */
    public int getCurrentPositionSec() {
        return (mMediaPlayerControl != null) ? mMediaPlayerControl.getCurrentPositionSec() : 0;
    }

    public void setListener(FtvPlayerCoreListener pListener) {
        mListener = pListener;
    }

    /**
     * Needs a current config; returns whatever track name PlayConfig reports for the language
     * code.
     */
    public String setSubtitleTrack(String languageCode) {
        Log.v(LOG_TAG, "setSubtitleTrack: " + languageCode);
        return mPlayConfig.setSubtitleTrack(languageCode);
    }

    public String setAudioTrack(String languageCode) {
        Log.d(getClass().getSimpleName(), "setAudioTrack called");
        Log.v(LOG_TAG, "setAudioTrack: " + languageCode);
        return mPlayConfig.setAudioTrack(languageCode);
    }

    /**
     * The start position is in milliseconds and is stored on the obtained config.
     */
    public void playMedia(Media pMedia, long pStartPositionMSec) throws FtvPlayerException {
        playConfig(mPlayConfigController.obtain(pMedia, pStartPositionMSec));
    }

    private void playConfig(PlayConfig pPlayConfig) throws FtvPlayerException {
        playConfig(pPlayConfig, true);
    }

    /**
     * A config passed again as the same instance is kept and replayed; a different earlier config
     * is released before any check, even if this call then returns early.
     */
    private void playConfig(PlayConfig pPlayConfig, boolean pPlayWhenReady) throws FtvPlayerException {
        if (mPlayConfig != null && mPlayConfig != pPlayConfig) {
            mPlayConfig.release();
            mPlayConfig = null;
        }

        if (pPlayConfig == null) {
            Log.v(LOG_TAG, "Cant start, play config is null.");
            return;
        }

        // While paused, nothing starts and mPlayConfig stays as left above.
        if (mPlayerIsPaused) {
            Log.v(LOG_TAG, "Cant start, player is paused.");
            return;
        }

        // The player's DRM policy is copied onto gio Video media before playback.
        if (pPlayConfig.media instanceof fr.telrobex.player.webservice.model.gio.Video) {
            ((fr.telrobex.player.webservice.model.gio.Video) pPlayConfig.media).setDrmPolicy(mAttributes.drmPolicy);
        }

        if (mEStatReceiver != null) {
            mEStatReceiver.register();
        }

        // Ad media registers ad tracking for that ad; any other media unregisters it in full mode
        // (true).
        if (mAdTrackingManager != null) {
            if (pPlayConfig.media.isAd()) {
                mAdTrackingManager.register((Ad) pPlayConfig.media);
            } else {
                mAdTrackingManager.unregister(true);

            }
        }

        // Stored before play so listener callbacks fired during play already see the new config.
        mPlayConfig = pPlayConfig;

        // Lets the almost-complete callback fire again for the new media.
        mCheckPositionHandler.reinit();

        // Any failure in play, the broadcast or the plugin start clears the config and is rethrown
        // as UnknowError carrying the video path.
        try {
            mPlayConfig.play(mSurfaceHolder, mPlayConfigListener, pPlayWhenReady);
            mBroadcaster.sendMediaStarted(mPlayConfig.media);
            if (mPlayConfig.getPlayer() instanceof FtvExoPlayer2) {
                mNicePlugin.fireStartAdapter();
            }
        } catch (Exception e) {
            mPlayConfig = null;
            throw new FtvPlayerException(FtvPlayerError.UnknowError, null, e, "Error when start playing media : " + pPlayConfig.media.getVideoPath());
        }
    }

    /**
     * Live streams and media still loading are stopped, since they cannot be resumed at a
     * position; everything else is paused.
     */
    private void pauseOrStop(FtvPlayerState state, boolean isActivityPaused) {
        if (mPlayConfig == null) {
            return;
        }

        // Example: a live stream when the activity pauses gives stop(ActivityIsPaused), which
        // releases the player but, as a pause-like cause, keeps the config.
        if ((mPlayConfig.getPlayer() != null && mPlayConfig.getPlayer().isPlayingLive()) || state.isLoading()) {
            stop(isActivityPaused ? StopCauseBy.ActivityIsPaused : StopCauseBy.PlayerControlTaken);
        } else {
            // If the control reports playing, it pauses and broadcasts itself; otherwise the
            // player is told not to play when ready and the pause is broadcast here with the
            // current position.
            if (mMediaPlayerControl != null && mMediaPlayerControl.isPlaying()) {
                mMediaPlayerControl.pause(isActivityPaused ? PauseCauseBy.ActivityIsPaused : PauseCauseBy.PlayerControlTaken);
            } else {
                mPlayConfig.getPlayer().setPlayWhenReady(false);
                mBroadcaster.sendMediaIsPaused(mPlayConfig.media,
                        isActivityPaused ? PauseCauseBy.ActivityIsPaused.broadcastValue : PauseCauseBy.PlayerControlTaken.broadcastValue,
                        getCurrentPositionSec(),
                        false);
            }

            // The control is unregistered but kept, so onPlayerResumed can re-register it and
            // resumeCurrent can start it.
            mCheckPositionHandler.stopCheckingVideoPosition();

            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.unregister();
            }
        }
    }

    /**
     * The stop broadcast marks the stop as final for every cause except ActivityIsPaused and
     * PlayerControlTaken.
     */
    public void stop(StopCauseBy pCauseBy) {
        Log.v(LOG_TAG, "stop(causeBy: " + pCauseBy.name() + ")");

        if (mPlayConfig != null) {
            mBroadcaster.sendMediaIsStop(mPlayConfig.media, pCauseBy.broadcastValue, getCurrentPositionSec(),
                    !(pCauseBy == StopCauseBy.ActivityIsPaused || pCauseBy == StopCauseBy.PlayerControlTaken));
            // A player in the wrong state can throw IllegalStateException on stop; it is logged so
            // release still runs.
            try {
                mPlayConfig.getPlayer().stop();
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, e.getMessage() != null ? e.getMessage() : "IllegalStateException during stop");
            }
            mPlayConfig.getPlayer().release();

            mCheckPositionHandler.stopCheckingVideoPosition();
            if(mNicePlugin != null) {
                mNicePlugin.fireStopAdapter();
            }
        }

        // Runs even with no config, so a control without a config is still released.
        releaseMediaPlayerControl();

        // Pause-like causes keep the config, so hasPlayConfig stays true and resumeCurrent can
        // still read it; all other causes discard it.
        if (pCauseBy != StopCauseBy.ActivityIsPaused && pCauseBy != StopCauseBy.PlayerControlTaken) {
            reinit();
        }
    }

    /**
     * Resets the start position before releasing the config, then clears cues, the surface and the
     * control; safe to call with no config.
     */
    public void reinit() {
        Log.v(LOG_TAG, "reinit()");

        if (mPlayConfig != null) {
            mPlayConfig.resetStartPosition();
            mPlayConfig.release();
            mPlayConfig = null;
        }

        resetSubtitles();

        // Drawing to an invalid surface would fail, so clearing is skipped when it has none.
        if (mSurfaceHolder.getSurface().isValid()) {
            SurfaceUtils.clearSurface(mSurfaceHolder.getSurface());
        }

        releaseMediaPlayerControl();
    }

    private void resetSubtitles() {
        if(mListener!=null) {
            mListener.onCuesUpdated(null);
            mListener.onExo1CuesUpdated(null);
        }
    }
    private void releaseMediaPlayerControl() {
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
            mMediaPlayerControl = null;
        }
    }

    /**
     * Ad tracking is told about the detachment before reinit sets mPlayConfig to null. EStat is
     * always unregistered here, and isFullRelease decides whether the Nice plugin and ad tracking
     * are fully detached.
     */
    public void release(boolean isFullRelease) {
        Log.v(LOG_TAG, "release()");

        if (mAdTrackingManager != null && mPlayConfig != null) {
            mAdTrackingManager.onFtvPlayerDetachedFromWindow(mPlayConfig.media);
        }

        reinit();

        unregister(isFullRelease, true);
    }

    /**
     * isFullRelease selects full ad-tracking unregistration and Nice plugin removal;
     * unregisterEStat alone controls EStat.
     */
    private void unregister(boolean isFullRelease, boolean unregisterEStat) {
        if (mEStatReceiver != null && unregisterEStat) {
            mEStatReceiver.unregister();
        }

        if (mAdTrackingManager != null) {
            mAdTrackingManager.unregister(isFullRelease);
        }

        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
        }

        if(mCheckPositionHandler != null) {
            mCheckPositionHandler.stopCheckingVideoPosition();
        }

        if(mNicePlugin != null && isFullRelease) {
            mNicePlugin.unregister();
        }
    }

    public boolean hasPlayConfig() {
        return mPlayConfig != null;
    }

    /**
     * Live media throws LiveCannotBeResumed with the start position in seconds. Any failure
     * releases the config and rethrows a resume exception, keeping the original error code when it
     * was already one and using UnidentifiedError otherwise.
     */
    public void resumeCurrent() throws FtvPlayerCoreResumeException {
        try {
            // Resume the current media:
            Log.v(LOG_TAG, "Resume playConfig (durationMs:" + mPlayConfig.getMediaDurationInMs() + ")");

            if(mPlayConfig.getPlayer() != null && mPlayConfig.getPlayer().isPlayingLive()) {
                throw new FtvPlayerCoreResumeException(FtvPlayerCoreResumeException.PlayerCoreResumeError.LiveCannotBeResumed, mPlayConfig.getStartPositionMs() / 1000);
            }

            mMediaPlayerControl.start();
        } catch (Exception e) {
            if (mPlayConfig != null) {
                mPlayConfig.release();
            }

            FtvPlayerCoreResumeException.PlayerCoreResumeError error = FtvPlayerCoreResumeException.PlayerCoreResumeError.UnidentifiedError;

            if (e instanceof FtvPlayerCoreResumeException) {
                FtvPlayerCoreResumeException ftvPlayerCoreResumeException = (FtvPlayerCoreResumeException) e;
                error = ftvPlayerCoreResumeException.error;
            } else {
                Log.v(LOG_TAG, "Resume unidentified error: ", e);
            }

            throw new FtvPlayerCoreResumeException(error, mPlayConfig != null ? mPlayConfig.getStartPositionMs() / 1000 : 0);
        }
    }

    /**
     * Called both from listener callbacks and from the position poller; the flag merges them into
     * single start and end broadcasts.
     */
    private void onStartBuffering() {
        if (!mIsBuffering) {
            mIsBuffering = true;
            mBroadcaster.sendPlayerBufferingStart();
        }
    }

    private void onStopBuffering() {
        if (mIsBuffering) {
            mIsBuffering = false;
            mBroadcaster.sendPlayerBufferingEnd();
        }
    }

    /**
     * Requests permanent focus on the music stream with no listener, so focus-loss events are not
     * delivered to this class.
     */
    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(null);
    }

    /**
     * The constructor is private, so getPlayerCore is the only way to create a core.
     */
    public static class Builder {

        private RendererType mTypeForced = null;

        /**
         * Force the type of player
         *
         * @param pType the type of player to use
         */
        public Builder forceType(RendererType pType) {
            mTypeForced = pType;

            return this;
        }

        public FtvPlayerCore getPlayerCore(Context context,
                                           FtvPlayerAttrs ftvPlayerAttrs,
                                           FtvPlayerBroadcaster broadcastInterface,
                                           SurfaceHolder surfaceHolder,
                                           WeakReference<Activity> activityWeakReference) {
            return new FtvPlayerCore(context, ftvPlayerAttrs, broadcastInterface, surfaceHolder, activityWeakReference);
        }

    }

    /**
     * Position units differ: onStartPlaying gets whole seconds, onPositionUpdate gets
     * milliseconds.
     */
    public interface FtvPlayerCoreListener {
        void onStartPlaying(Media pMedia, boolean pPlayWhenReady, int pPositionSec, String audioKey, String subtitleKey);

        void onCompleted(Media pMedia);

        void onPositionUpdate(Media pMedia, int pPositionMs);

        void onMediaAlmostComplete(Media pMedia, PlayConfigController pPlayConfigController);

        void onError(Media pMedia, FtvPlayerException pException);

        void onCuesUpdated(List<Cue> cues);

        void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> cues);
    }

    public interface VideoSizeChangeListener {
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Runs on the main looper, so its checks are serialized with other main-thread work; it holds
     * a strong reference to the core.
     */
    private static class CheckPositionHandler extends Handler {

        private static final int HANDLER_MESS_CHECK_VIDEO_POSITION = 1;
        private static final int HANDLER_MESS_WAIT_FOR_VIDEO_DURATION = 2;
        /**
         * The position must advance by at least 10 ms between checks to count as playing.
         */
        private static final int THRESHOLD_VIDEO_POSITION_STATIC = 10;
        /**
         * Lower bound, in milliseconds, on the delay between two checks while playing.
         */
        private static final int MAX_VIDEO_NEXT_POSITION = 100;
        /**
         * Almost-complete fires once the position in seconds passes the media duration minus 20.
         */
        private static final int ALMOST_COMPLETE_MIN_TIME_SEC = 20;
        /**
         * Ten tries at 200 ms apart wait up to about two seconds for a non-zero duration.
         */
        private static final int WAIT_FOR_VIDEO_DURATION_TRY = 10;
        private static final int WAIT_FOR_VIDEO_DURATION_INTERVAL_MS = 200;
        private final FtvPlayerCore mFtvPlayerCore;
        /**
         * One-shot per media; reset through reinit, which playConfig calls.
         */
        private boolean mIsOnAlmostCompleteCalled = false;

        /*package*/ CheckPositionHandler(FtvPlayerCore pCore) {
            super(Looper.getMainLooper());
            mFtvPlayerCore = pCore;
        }

        public void reinit() {
            mIsOnAlmostCompleteCalled = false;
        }

        /**
         * A check already queued means a loop is running, so no second loop starts. Example: with
         * a zero duration, the first wait message carries 9 remaining tries and fires after 200
         * ms.
         */
        private void startCheckingVideoPosition() {
            if (!hasMessages(HANDLER_MESS_CHECK_VIDEO_POSITION)) {
                // If the media has a duration of 0, the player behaves strangely and can keep a CPU at 100%
                if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) {
                    // In this case, retry a few times at a short interval to get the duration. If still 0, we stop this logic and let the internal listener manage the player...
                    sendMessageDelayed(obtainMessage(HANDLER_MESS_WAIT_FOR_VIDEO_DURATION, WAIT_FOR_VIDEO_DURATION_TRY - 1, 0), WAIT_FOR_VIDEO_DURATION_INTERVAL_MS);
                } else {
                    // arg1 carries the previous position in ms, seeded with the start position so
                    // the first check measures movement from there.
                    sendMessage(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, (mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0), 0));
                }
            }
        }

        /**
         * Removes both check and wait messages, ending either loop.
         */
        private void stopCheckingVideoPosition() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESS_CHECK_VIDEO_POSITION:
                    // Example: a previous 5000 and a current 5005 differ by 5, under 10, so this
                    // counts as buffering; a current 6000 counts as playing.
                    long curPositionMs = mFtvPlayerCore.mMediaPlayerControl.getCurrentPosition();
                    boolean isBuffering = curPositionMs - msg.arg1 < THRESHOLD_VIDEO_POSITION_STATIC;

                    if (isBuffering) {
                        mFtvPlayerCore.onStartBuffering();
                    } else {
                        mFtvPlayerCore.onStopBuffering();
                    }
                    // Check the position of the video every second:
                    long delayToNextMs = 100;
                    // Aims the next check at the next whole second: at 12340 ms the delay is 660;
                    // at 12950 ms it would be 50 and is raised to 100.
                    if (!isBuffering) {
                        // Note, if buffering, this will not be reach, and default value is kept for `delayToNextMs`
                        delayToNextMs = Math.max(MAX_VIDEO_NEXT_POSITION, 1000 - (curPositionMs % 1000));
                    }

                    // The current position becomes the next baseline, cast to int to fit in arg1.
                    sendMessageDelayed(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, (int) curPositionMs, 0), delayToNextMs);

                    // Position updates and almost-complete are raised only while the position is
                    // advancing.
                    if (!isBuffering && mFtvPlayerCore.mPlayConfig != null) {
                        Media media = mFtvPlayerCore.mPlayConfig.media;
                        if (mFtvPlayerCore.mListener != null) {
                            mFtvPlayerCore.mListener.onPositionUpdate(media, (int) curPositionMs);
                        }

                        // Example: with a duration of 300 and a position of 281000 ms, 281 is over
                        // 280, so the callback fires once; live playback never triggers it.
                        if (mFtvPlayerCore.mPlayConfig.getPlayer() != null && !mFtvPlayerCore.mPlayConfig.getPlayer().isPlayingLive() && !mIsOnAlmostCompleteCalled && (curPositionMs / 1000) > (media.getDuration() - ALMOST_COMPLETE_MIN_TIME_SEC)) {
                            mIsOnAlmostCompleteCalled = true;
                            if (mFtvPlayerCore.mListener != null) {
                                mFtvPlayerCore.mListener.onMediaAlmostComplete(media, mFtvPlayerCore.mPlayConfigController);
                            }
                        }
                    }
                    break;
                case HANDLER_MESS_WAIT_FOR_VIDEO_DURATION:
                    // arg1 counts the remaining tries; at 0 no message is posted, so polling does
                    // not start until startCheckingVideoPosition is called again.
                    if (msg.arg1 > 0) {
                        if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) { // Try again after the same interval
                            sendMessageDelayed(obtainMessage(HANDLER_MESS_WAIT_FOR_VIDEO_DURATION, (msg.arg1 - 1), 0), WAIT_FOR_VIDEO_DURATION_INTERVAL_MS);
                        } else { // Start checking position.
                            // Once a duration appears, polling begins from the start position, as
                            // in startCheckingVideoPosition.
                            sendMessage(obtainMessage(HANDLER_MESS_CHECK_VIDEO_POSITION, (mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0), 0));
                        }
                    }
                    break;
            }
        }

    }
}
