package fr.telrobex.player.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.FtvPlaylistException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.playlist.PlaylistController;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.playconfig.PlayConfigController;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.spritesheet.SpriteSheetHelper;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.AdCappingUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.Media;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FtvPlayerManager is the custom component to handle FTV player execution.
 */
public class FtvPlayerManager extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = "FtvPlayerManager";

    private final Context mContext;
    private final FtvPlayerAttrs mAttributes;
    private final FtvPlayerBroadcaster mBroadcaster;

    private FtvPlayerState mState;
    private final FtvPlayerCore mPlayerCore;
    private final PlaylistController mPlaylistController;
    private final CopyOnWriteArrayList<CaptionListener> mCaptionListeners;

    private Callback mPlaylistCallback;
    private PrepareAsyncCallback mPrepareAsyncCallback;

    public boolean mHasAds = true;

    public FtvPlayerManager(Context context, FtvPlayerAttrs attributes, FtvPlayerBroadcaster broadcaster, FtvPlayerCore playerCore) {
        super(context, attributes.playerUUID);
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (playerCore == null) {
            throw new IllegalArgumentException("playerCore cannot be null.");
        }
        this.mContext = context;
        this.mAttributes = attributes;
        this.mBroadcaster = broadcaster;
        this.mState = FtvPlayerState.getInitialState();

        // FtvPlayerCore initialization
        this.mPlayerCore = playerCore;
        this.mPlayerCore.setListener(mPlayerCoreListener);

        // Playlist initialization
        this.mPlaylistController = new PlaylistController(context, mAttributes, mBroadcaster);

        // Caption listeners initialization
        this.mCaptionListeners = new CopyOnWriteArrayList<>();
    }

    public FtvPlayerState getState() {
        return mState;
    }

    public final void reinit() {
        reinit(false);
    }

    public final void reinit(boolean hardReset) {
        // Pending playlist and prepare callbacks are cancelled first, so no late result can move
        // the state away from the initial state set at the end.
        if (mPlaylistCallback != null) {
            mPlaylistCallback.cancel();
        }

        if (mPrepareAsyncCallback != null) {
            mPrepareAsyncCallback.cancel();
        }

        // A playing core is stopped with the reinit cause; any other state only reinitialises the
        // core.
        if (mState.isPlaying()) {
            mPlayerCore.stop(StopCauseBy.ReinitPlayer);
        } else {
            mPlayerCore.reinit();
        }

        mPlaylistController.release(hardReset);

        reinitState();
    }

    /**
     * The hard reinit must run before the core is released, because reinit still calls into the
     * core.
     */
    public void release() {
        reinit(true);
        mPlayerCore.release(true);
    }

    public void addOnCaptionListener(CaptionListener listener) {
        mCaptionListeners.add(listener);
    }

    public final void setVideo(FtvVideo... videos) {
        if (videos == null) {
            Log.w(LOG_TAG, "FtvPlayer setVideo(videos...), videos cannot be null.");
            return;
        }

        // Videos can only be set from the initial state; after that, pushVideo appends to the
        // queue instead.
        if (!mState.isCreate()) {
            Log.w(LOG_TAG, "FtvPlayer is not in initial state, videos cannot be set, you should use pushVideo instead to add video in playlist queue.");
            return;
        }
        // A new video set allows the Freewheel preroll again, and the playlist is replaced before
        // prelaunching at the configured start index.
        mHasAds = true;
        goToStatePrelaunch();

        mPlaylistController.flush();
        mPlaylistController.push(videos);

        prelaunchAtPosition(mAttributes.startPlaylistIndex);
    }

    public final void pushVideo(FtvVideo... videos) {
        if (videos == null) {
            Log.w(LOG_TAG, "FtvPlayer pushVideo(videos...), videos is null.");
            return;
        }

        mPlaylistController.push(videos);
    }

    public PlaylistItem getCurrentPlaylistItem() {
        return mPlaylistController.getCurrentItem();
    }

    public int getCurrentItemIndex(){
        return mPlaylistController.getCurrentItemIndex();
    }

    public List<FtvVideo> getPlaylist(){
        return mPlaylistController.getVideos();
    }

    /**
     * Returns the current position in seconds.
     *
     * @return The current position in seconds.
     */
    public int getCurrentPositionSec() {
        return mPlayerCore.getCurrentPositionSec();
    }

    public final void onPlayerResumed(boolean isDone, boolean wasPlayWhenReady) {
        Log.v(LOG_TAG, "onPlayerResumed - state: " + ((mState != null) ? mState.name() : "null"));

        mPlayerCore.onPlayerResumed();

        // The core is notified even when the resume is not done; the playlist only reacts once it
        // is done.
        if (mState == null || !isDone) {
            return;
        }

        if (mPlaylistController.getCurrentItem() != null) {
            // A stopped or loading player has lost its prepared media, so the video is prepared
            // again before resuming.
            if (mState.isStopped() || mState.isLoading()) {
                // Prepare the current media again, then resume it.
                prepareAsync(mPlaylistController.getCurrentItem().ftvVideo, new PrepareAsyncCallback() {
                    @Override
                    void onResult(Boolean isOk) {
                        if (isOk) {
                            resumeCurrent();
                        }
                    }
                });
            } else if ((mState.isPlaying() && mAttributes.autoPlayOnResume) || (mState.isReady() && wasPlayWhenReady)) {
                // Current media is ready, resume it; otherwise stay on the current state.
                resumeCurrent();
            }
        } else if (mState.isReady()) {
            // No current item yet: only broadcast the ready state again.
            mBroadcaster.sendPlayerStateUpdated(mState);
        }
    }

    public final void onPlayerPaused(boolean firePauseToCore) {
        mPlayerCore.onPlayerPaused(mState, firePauseToCore);
    }

    private void resumeCurrent() {
        try {
            // Without a play config there is nothing to resume in the core, so the current item is
            // played again from the playlist with autoStart forced on.
            if (mPlayerCore.hasPlayConfig()) {
                // Resume media from its current state.
                mPlayerCore.resumeCurrent();
            } else {
                // Restart the current playlist item.
                mAttributes.autoStart = true;
                playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex());
            }
        } catch (FtvPlayerCoreResumeException e) {
            Log.v(LOG_TAG, "Error when try to resume playconfig on resume: ", e);
            // Resume failed, update player attributes of the current media and launch it again.
            if (e.startPositionSec > 0) {
                // The exception carries the position in seconds, as the attribute is; a zero or
                // negative value leaves the previous start position in place.
                mAttributes.startPositionSec = e.startPositionSec;
            }

            if (e.error == FtvPlayerCoreResumeException.PlayerCoreResumeError.LiveCannotBeResumed && mAttributes.isAdsEnabled()) {
                // A live stream that cannot be resumed is relaunched with this ads value, but only
                // when ads are enabled in the attributes.
                mAttributes.ads = 12;
            }

            // After a failed resume, autoPlayOnResume decides whether the item plays again or only
            // prelaunches to Ready.
            if (mAttributes.autoPlayOnResume) {
                mAttributes.autoStart = true;
                playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex());
            } else {
                mAttributes.autoStart = false;
                prelaunchAtPosition(mPlaylistController.getCurrentItemIndex());
            }
        }
    }

    /* --------------------------------------------------
     * Broadcast receiver methods
     * -------------------------------------------------- */

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
            int key = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
            switch (key) {
                case 1:
                    // Play only acts from Ready or Error, and it plays the current item again.
                    if (mState.isReady() || mState.isError()) {
                        playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex());
                    }
                    break;
                case 2:
                    if (!mState.isPlaying()) {
                        mPlayerCore.stop(StopCauseBy.UserActionStop);
                    }
                    break;
                case 3:
                    mPlayerCore.stop(StopCauseBy.UserActionStop);
                    break;
                case 8:
                    int playlistIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX", -1);
                    // Without an index extra the request is ignored. A position of zero or less
                    // keeps the previous start position.
                    if (playlistIndex != -1) {
                        // Position is optional, replace startPositionSec only if it's specified.
                        int startPositionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                        if (startPositionSec > 0) {
                            mAttributes.startPositionSec = startPositionSec;
                        }
                        playPlaylistItemAtPosition(intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_PLAYLIST_INDEX", -1));
                    }
                    break;
                case 9:
                    Log.v(LOG_TAG, "Play next playlist item in playlist.");
                    playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex() + 1);
                    break;
                case 10:
                    // Previous does nothing on the first item, so the index never goes below 0.
                    // Next is not bounded here; an index past the end is ignored by
                    // playPlaylistItemAtPosition.
                    if (mPlaylistController.getCurrentItemIndex() > 0) {
                        Log.v(LOG_TAG, "Play next previous item in playlist.");
                        playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex() - 1);
                    }
                    break;
                case 11:
                    FtvVideo newFtvVideo = null;
                    // A video id takes priority over a URL. When both are empty no video is built
                    // and the event is ignored.
                    if (!TextUtils.isEmpty(intent.getStringExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_ID"))) {
                        newFtvVideo = FtvVideo.createFromId(intent.getStringExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_ID"));
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_URL"))) {
                        newFtvVideo = FtvVideo.createFromPath(intent.getStringExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_URL"));
                    }

                    if (null != newFtvVideo) {
                        // Stop current player before launching the new video.
                        mPlayerCore.stop(StopCauseBy.UserActionLaunchNew);
                        // Restart from the beginning of the new playlist.
                        mAttributes.autoStart = true;
                        mAttributes.startPlaylistIndex = 0;

                        // Optional flag asking to launch the video without ads.
                        if (intent.getBooleanExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_LAUNCH_VIDEO_NO_AD", false) && mAttributes.isAdsEnabled()) {
                            mAttributes.ads = 12;
                        }

                        // The new video replaces the whole playlist and is played from index 0.
                        mPlaylistController.flush();
                        mPlaylistController.push(newFtvVideo);
                        playPlaylistItemAtPosition(mAttributes.startPlaylistIndex);
                    }
                    break;
                case 12:
                    // This case continues into default, which only breaks, so the fallthrough has
                    // no further effect.
                    if (mAttributes.isAdsEnabled()) {
                        mAttributes.ads = 12;
                    }
                    playPlaylistItemAtPosition(getCurrentItemIndex());
                default:
                    break;
            }
        } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
            // The state moves to Stopped for every stop event, ads included; the offline finish
            // hook runs only for non-ad content of an offline item.
            goToStateStopped();
            try {
                if (!intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false) &&
                        mPlaylistController.getCurrentItem() != null &&
                        mPlaylistController.getCurrentItem().ftvVideo.type == FtvVideo.Type.OFFLINE) {
                    // Media is played by player core and is offline
                    ((FtvVideoOffline) mPlaylistController.getCurrentItem().ftvVideo).onFinish(mContext);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to call on finish on offline video.", e);
            }
            // A missing cause extra defaults to 4, which does not trigger the return to prelaunch.
            if (intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY", 4) == 1) {
                // Go back to the prelaunch state of the current item.
                onPlaylistStopped();
            }
        } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED".equals(action)) {
            String trackCode = intent.getStringExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE");
            mPlayerCore.setSubtitleTrack(trackCode);
            // Store the user preference
            CaptionUtils.recordSelectedTrack(context, trackCode);
        } else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED".equals(action)) {
            String trackCode = intent.getStringExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE");
            mPlayerCore.setAudioTrack(trackCode);
            // Store the user preference
            MultiAudioUtils.recordSelectedTrack(context, trackCode);
        }
    }

    @Override
    public String[] getActionFilter() {
        return new String[]{
                "fr.telrobex.player.ACTION_CONTROL_EVENT",
                "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED"
        };
    }

    /* --------------------------------------------------
     * Playlist steps methods
     * -------------------------------------------------- */

    private void playPlaylistItemAtPosition(int position) {
        // An index of -1, the default when an intent has no index extra, is treated as the first
        // item. Any other index outside the playlist is ignored, with no state change and no stop.
        if (position == -1) {
            position = 0;
        }
        Log.v(LOG_TAG, "Play playlist item at position " + position + " in playlist.");
        if (0 <= position && position < mPlaylistController.getVideos().size()) {
            // Make sure to stop player before launching new content.
            mPlayerCore.stop(StopCauseBy.UserActionLaunchNew);

            if (!mState.isLoading()) {
                goToStateLoading();
            }

            // Only the latest playlist request may deliver results; the previous callback is
            // cancelled so its late answers are dropped.
            if (mPlaylistCallback != null) {
                mPlaylistCallback.cancel();
            }
            mPlaylistCallback = new Callback() {
                @Override
                public void onCallbackReady(Media media, long expireTimeMs) {
                    playMedia(media, expireTimeMs);
                }

                @Override
                public void onCallbackError(FtvPlaylistException error) {
                    // PositionUnknown is dropped without changing state. Other errors keep the
                    // player error when there is one, or wrap the playlist message as an internal
                    // error.
                    if (error.error != FtvPlaylistException.PlaylistError.PositionUnknown) {
                        if (error.error == FtvPlaylistException.PlaylistError.CauseByFtvPlayerError) {
                            goToStateError(error.video, error.getFtvPlayerCause());
                        } else {
                            goToStateError(error.video,
                                    new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, error.error.message));
                        }
                    }
                }
            };
            mPlaylistController.goToItemAtPosition(position, mPlaylistCallback);
        }
    }

    private void prelaunchAtPosition(final int position) {
        Log.v(LOG_TAG, "prelaunch(position:" + position + ")");
        if (mPlaylistCallback != null) {
            mPlaylistCallback.cancel();
        }

        mPlaylistCallback = new Callback() {
            @Override
            public void onCallbackReady(Media media, long expireTimeMs) {
                // With autoStart set, the prepared item starts playing at once. Otherwise the
                // player stops at Ready on this item, and autoStart is turned back on so that
                // later launches start playing by default.
                if (mAttributes.autoStart) {
                    playNextMedia();
                } else {
                    onItemPrepared(position);
                    mAttributes.autoStart = true;
                }
            }

            @Override
            public void onCallbackError(FtvPlaylistException error) {
                if (error.error == FtvPlaylistException.PlaylistError.CauseByFtvPlayerError) {
                    goToStateError(error.video, error.getFtvPlayerCause());
                } else {
                    goToStateError(error.video,
                            new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, error.error.message));
                }
            }
        };

        // The controller is reset to the position before that item is prepared, so the callback
        // result belongs to this position.
        mPlaylistController.reset(position);
        mPlaylistController.prepareAndResetItemAtPosition(position, mPlaylistCallback);
    }

    private void onItemPrepared(int position) {
        // The position must be a valid playlist index, or get throws.
        FtvVideo ftvVideo = mPlaylistController.getVideos().get(position);
        mBroadcaster.sendPlayerBackgroundUpdate(false, ftvVideo.getPreviewUrl());
        mBroadcaster.sendPlayerVideoTitleUpdate(ftvVideo.getTitle());
        goToStateReady();
    }

    private void playNextMedia() {
        Log.v(LOG_TAG, "playNextMedia()");

        if (mPlaylistCallback != null) {
            mPlaylistCallback.cancel();
        }
        mPlaylistCallback = new Callback() {
            @Override
            public void onCallbackReady(Media media, long expireTimeMs) {
                mBroadcaster.sendPlayerBackgroundUpdate(true, null);
                playMedia(media, expireTimeMs);
            }

            @Override
            public void onCallbackError(FtvPlaylistException error) {
                // Reaching the end of the playlist is not an error: it either wraps to index 0
                // when repeat-all is set, or returns to the prelaunch state of the current item.
                if (error.error == FtvPlaylistException.PlaylistError.HasNoMoreItem) {
                    // There is no more item in playlist
                    if (mAttributes.isRepeatAll()) {
                        playPlaylistItemAtPosition(0);
                    } else {
                        // Go to Stopped state
                        onPlaylistStopped();
                    }
                } else {
                    if (error.error == FtvPlaylistException.PlaylistError.CauseByFtvPlayerError) {
                        goToStateError(error.video, error.getFtvPlayerCause());
                    } else {
                        goToStateError(error.video,
                                new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, error.error.message));
                    }
                }
            }
        };
        mPlaylistController.goToNextMedia(mPlaylistCallback);
    }

    private void playMedia(final Media media, final long expireTimeMs) {
        // The Freewheel preroll is requested only once per setVideo, because mHasAds is cleared
        // here and set back to true only in setVideo. Both pending callbacks are cancelled so that
        // no playlist or prepare result starts the content while the preroll call is in progress.
        if (isFreewheelAdToPlay()) {
            goToStateReady();

            mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL");

            mHasAds = false;

            if (mPlaylistCallback != null) {
                mPlaylistCallback.cancel();
            }
            if (mPrepareAsyncCallback != null) {
                mPrepareAsyncCallback.cancel();
            }

            return;
        }

        if (!mState.isLoading()) {
            goToStateLoading();
        }

        // Update media link to be played depending if ads has been displayed or not
        mPlaylistController.getCurrentItem().setWillSkipAd(mAttributes.isAdsDisabled() || AdCappingUtil.isCappingAlive(mContext));

        // An ad that is disabled or capped is skipped by requesting the next media, which reenters
        // playMedia through a new playlist callback.
        if (media.isAd() && (mAttributes.isAdsDisabled() || AdCappingUtil.isCappingAlive(mContext))) {
            // Ads are disabled or capped: skip this ad.
            playNextMedia();
            Log.v(LOG_TAG, "Ad capping is alive and media is an ad -> play next media.");
            return;
        }

        // The playlist item announcement is sent once per item, on its first media, and not again
        // for every ad or content media that follows.
        if (mPlaylistController.getCurrentItem().isFirstMedia(media)) {
            mBroadcaster.sendPlaylistItemCallToBePlayed(mPlaylistController.getCurrentItemIndex(), mPlaylistController.getCurrentItem(), mPlaylistController.getVideos().size());
        }

        // Prepare player asynchronously and start playing only after it succeeds.
        if (mPrepareAsyncCallback != null) {
            mPrepareAsyncCallback.cancel();
        }

        mPrepareAsyncCallback = new PrepareAsyncCallback() {
            @Override
            void onResult(Boolean isPreparedAsync) {
                // The prepare step always reports true, so mCancel is what stops a superseded
                // callback from starting playback after a newer playMedia or reinit has replaced
                // it.
                if (isPreparedAsync && !mCancel) {
                    try {
                        // Play current media.
                        Log.v(LOG_TAG, "Play media video (isAd:" + media.isAd() + ") -  path : " + media.getVideoPath());
                        mPlayerCore.playMedia(media, expireTimeMs);
                    } catch (FtvPlayerException error) {
                        goToStateError(null, error);
                    }
                }
            }
        };

        prepareAsync(mPlaylistController.getCurrentItem().ftvVideo, mPrepareAsyncCallback);
    }

    /**
     * Prepare the video asynchronously, then notify the callback.
     *
     * @param video    Video to prepare.
     * @param callback Callback when result is available.
     */
    private void prepareAsync(FtvVideo video, PrepareAsyncCallback callback) {
        // Preparation runs on the player core executor, and the callback is delivered on the main
        // thread by AsyncTask.
        new PrepareAsync(video, mContext, callback).executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR);
    }

    /**
     * With no current item there is nothing to prelaunch and the state is left as it is. Otherwise
     * autoStart is cleared, so prelaunch stops at Ready instead of playing.
     */
    private void onPlaylistStopped() {
        if (mPlaylistController.getCurrentItem() != null) {
            mAttributes.autoStart = false;
            prelaunchAtPosition(mPlaylistController.getCurrentItemIndex());
        }
    }

    /* --------------------------------------------------
    * State change methods
    * -------------------------------------------------- */

    private void reinitState() {
        mState = FtvPlayerState.getInitialState();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStatePrelaunch() {
        mState = mState.goToPrelaunching();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateReady() {
        mState = mState.goToReady();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateLoading() {
        mState = mState.goToLoading();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStatePlaying() {
        mState = mState.goToPlaying();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateStopped() {
        mState = mState.goToStopped();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private boolean isFreewheelAdToPlay() {
        return mHasAds && mAttributes.isAdsFreewheelEnabled();
    }

    /**
     * The error state is set before the broadcasts, so listeners that read the state while
     * handling them see Error.
     */
    private void goToStateError(FtvVideo video, FtvPlayerException error) {
        mState = mState.goToError();

        // Fall back to the current item's video when no video is given.
        FtvVideo videoAssociatedToError = (video != null)
                ? video
                : (mPlaylistController != null && mPlaylistController.getCurrentItem() != null)
                ? mPlaylistController.getCurrentItem().ftvVideo
                : video;

        if (videoAssociatedToError != null) {
            mBroadcaster.sendPlayerBackgroundUpdate(false, videoAssociatedToError.getPreviewUrl());
            mBroadcaster.sendPlayerVideoTitleUpdate(videoAssociatedToError.getTitle());
        }

        // Position 0 is also used when the controller is missing; the first-item and
        // end-of-playlist flags are both derived from this position. With 3 videos, position 2 is
        // reported as the end of the playlist.
        int position = mPlaylistController != null ? mPlaylistController.getItemPosition(videoAssociatedToError) : 0;
        boolean isEndOfPlaylist = mPlaylistController != null && position >= mPlaylistController.getVideos().size() - 1;

        mBroadcaster.sendPlayerOnError(error, videoAssociatedToError, null, position, position == 0, isEndOfPlaylist);
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    /* --------------------------------------------------
     * Callback's definitions
     * -------------------------------------------------- */

    private abstract class PrepareAsyncCallback {

        boolean mCancel;

        void cancel() {
            mCancel = true;
        }

        abstract void onResult(Boolean isDone);
    }

    /**
     * Static so the task does not hold the manager; the context is only weakly referenced, so the
     * offline prepare may receive null if it has been collected.
     */
    private static class PrepareAsync extends AsyncTask<Void, Void, Boolean> {

        private FtvVideo mFtvVideo;
        private WeakReference<Context> mContextReference;
        private PrepareAsyncCallback mCallback;

        PrepareAsync(FtvVideo ftvVideo, Context context, PrepareAsyncCallback callback) {
            this.mFtvVideo = ftvVideo;
            this.mContextReference = new WeakReference<>(context);
            this.mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any failure while preparing an offline video is logged and swallowed, and the result
            // is still true, so playback is attempted anyway.
            try {
                if (mFtvVideo.type == FtvVideo.Type.OFFLINE) {
                    Log.v(LOG_TAG, "prepareAsync ftvVideo is detect as offline, call on prepare method (start local server).");
                    ((FtvVideoOffline) mFtvVideo).onPrepare(mContextReference.get());
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to prepare offline video item.", e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mCallback.onResult(success);
        }
    }

    /**
     * Core events drive the state: start of playback moves to Playing, completion chains to the
     * next media, and errors on ads are skipped.
     */
    private final FtvPlayerCore.FtvPlayerCoreListener mPlayerCoreListener = new FtvPlayerCore.FtvPlayerCoreListener() {

        /**
         * Id for log display purpose
         */
        private static final int MEDIA_ID_LENGTH = 6;

        @Override
        public void onStartPlaying(Media mediaStartingToPlay, boolean isDone, int resumePositionSec, String currentAudioTrack, String currentSubtitleTrack) {
            // Only the first 6 characters of the media UUID are logged, to keep the log line
            // short.
            Log.v(LOG_TAG, "On Media Start Playing : " + mediaStartingToPlay.getUUID().toString().substring
                    (0, MEDIA_ID_LENGTH) + " (playWhenReady: " + isDone + ", duration: " + mediaStartingToPlay.getDuration()
                    + ", audioTrackCode: " + currentAudioTrack + ", subtitleTrackCode: " + currentSubtitleTrack + ")");

            goToStatePlaying();
            mPlaylistController.onMediaStartPlaying(mediaStartingToPlay);
            // Send broadcast event to notify the interface that the media started playing
            boolean mediaIsFirst = mediaStartingToPlay.isAd() && mPlaylistController.getCurrentItem() != null && mPlaylistController.getCurrentItem().isFirstAdPreroll(mediaStartingToPlay);
            mBroadcaster.sendMediaPlayingStarted(mediaStartingToPlay,
                    isDone, resumePositionSec, mediaIsFirst, currentAudioTrack, currentSubtitleTrack);

            //restart spritesheet if needed
            SpriteSheetHelper.onMediaStartPlaying(mContext, mAttributes.playerUUID, mPlaylistController.getCurrentItem(), mediaStartingToPlay);
        }

        @Override
        public void onPositionUpdate(Media media, int currentTime) {
            if (media.isAd()) {
                mBroadcaster.sendMediaPositionUpdated(media, currentTime, mPlaylistController.getAdCountdownDurationSec(media, currentTime));
            } else {
                mBroadcaster.sendMediaPositionUpdated(media, currentTime);
            }
        }

        @Override
        public void onMediaAlmostComplete(Media currentMedia, PlayConfigController playConfigController) {
            // The next media is prepared ahead of completion; its result is only logged, and
            // playback of it is started later by onCompleted.
            mPlaylistController.onMediaAlmostComplete(currentMedia, new PlaylistController.Callback() {
                @Override
                public void onReady(Media nextMedia, long expireTimeMs) {
                    Log.v(LOG_TAG, "Prepare next media succeed.");
                }

                @Override
                public void onError(FtvPlaylistException error) {
                    Log.v(LOG_TAG, "Prepare next media failed, " + error.error.message);
                }
            });
        }

        @Override
        public void onCompleted(Media mediaStopped) {
            if (mediaStopped.isAd()) {
                // A final position equal to the full duration is sent before the completion event,
                // so the progress reaches its end. The duration is multiplied by 1000, so 30
                // becomes 30000.
                mBroadcaster.sendMediaPositionUpdated(mediaStopped, mediaStopped.getDuration() * 1000, mPlaylistController.getAdCountdownDurationSec(mediaStopped, mediaStopped.getDuration() * 1000));
            } else {
                mBroadcaster.sendMediaPositionUpdated(mediaStopped, mediaStopped.getDuration() * 1000);
            }

            mBroadcaster.sendMediaPlayingCompleted(mediaStopped, (mPlaylistController.getCurrentItem() != null && mPlaylistController.getCurrentItem().isLastAdPreroll(mediaStopped)));

            mPlaylistController.onMediaEnding(mediaStopped);
            // Repeat-one replays only content; a completed ad always moves on to the next media.
            if (mAttributes.isRepeatOne() && !mediaStopped.isAd()) {
                playPlaylistItemAtPosition(mPlaylistController.getCurrentItemIndex());
            } else {
                //Play next media.
                playNextMedia();
            }
        }

        @Override
        public void onError(Media media, FtvPlayerException error) {
            // A failing ad is skipped, any other failure is an error
            if (media.isAd()) {
                playNextMedia();
            } else {
                goToStateError(null, error);
            }
        }

        @Override
        public void onCuesUpdated(List<Cue> cues) {
            // The list is copy-on-write, so a listener added from another thread during this loop
            // does not break the iteration.
            for (CaptionListener listener : mCaptionListeners) {
                listener.onCuesUpdated(cues);
            }
        }

        @Override
        public void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> cues) {
            for (CaptionListener listener : mCaptionListeners) {
                listener.onExo1CuesUpdated(cues);
            }
        }
    };

    /**
     * Cancelling only sets a flag, so the playlist request itself keeps running; its results are
     * simply not forwarded once cancelled.
     */
    private static abstract class Callback extends PlaylistController.Callback {

        private boolean mIsCancel = false;

        public abstract void onCallbackReady(Media media, long expireTimeMs);

        public abstract void onCallbackError(FtvPlaylistException error);

        @Override
        public void onReady(Media media, long expireTimeMs) {
            if (!mIsCancel) {
                onCallbackReady(media, expireTimeMs);
            }
        }

        @Override
        public void onError(FtvPlaylistException error) {
            if (!mIsCancel) {
                onCallbackError(error);
            }
        }

        public void cancel() {
            this.mIsCancel = true;
        }
    }

    public interface CaptionListener {
        void onCuesUpdated(List<Cue> cues);

        void onExo1CuesUpdated(List<com.google.android.exoplayer.text.Cue> cues);
    }
}
