/*
 * Hosts a video player inside a layout that can move between inline display and a fullscreen
 * overlay, and hands playback between a core player and an ads player. The constructors call init,
 * which builds the core player, manager, controller and receivers, all tied to the player UUID
 * held in the shared attributes. Public commands go to the controller, or to the ads player while
 * it holds control (mHasControl false). Broadcasts caught by ComponentBroadcastReceiver launch
 * ads, switch fullscreen and pass media state on to the ads player. The host activity must call
 * onParentActivityResume and onParentActivityPause, and detaching from the window tears everything
 * down.
 */
package fr.telrobex.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FlagedBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.control.FtvRemoteInterface;
import fr.telrobex.player.core.exception.runtime.RuntimeOasSitePageRootException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.core.state.ActivityState;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.state.MediaState;
import fr.telrobex.player.freewheel.FreeWheelConfig;
import fr.telrobex.player.freewheel.FreeWheelManager;
import fr.telrobex.player.freewheel.FreeWheelUiController;
import fr.telrobex.player.freewheel.IFtvAdsPlayer;
import fr.telrobex.player.manager.FtvPlayerManager;
import fr.telrobex.player.tracking.local.CrashLoggerReceiver;
import fr.telrobex.player.tracking.local.TrickModeReceiver;
import fr.telrobex.player.ui.UiManager;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.layout.AutoOverlayLayout;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.widget.AbstractWidget;
import fr.telrobex.player.util.AdCappingUtil;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.IntentUtil;
import fr.telrobex.player.util.logger.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives video size changes from the core player so the aspect-ratio frame matches the picture;
 * the inline/overlay switching used by goFullscreenMode and onDisplayHasChanged comes from the
 * parent layout.
 */
public class FtvPlayer extends AutoOverlayLayout implements FtvPlayerCore.VideoSizeChangeListener {

    private static final String LOG_TAG = FtvPlayer.class.getSimpleName();

    /**
     * Shared configuration object: the public setters write straight into it, and the core player,
     * manager, trick-mode receiver and UI managers are all handed this reference. It is null only
     * when the view is built in the layout editor.
     */
    private final FtvPlayerAttrs attributes;
    private FtvPlayerBroadcaster mBroadcaster;
    private FtvPlayerManager mPlayerManager;
    private FtvPlayerController mPlayerController;
    private ComponentBroadcastReceiver mBroadcastReceiver;
    private HeadSetBroadcastReceiver mHeadSetReceiver;
    /**
     * True while the core player owns playback. It is false between giveControl and
     * controlReleased, when the ads player plays and play/pause are routed to it.
     */
    private boolean mHasControl;
    /**
     * Set by onParentActivityPause and cleared on resume; while it is set, controlReleased hands
     * control back without resuming playback.
     */
    private boolean mIsActivityPaused;
    private UiManager mUiManager;
    private TrickModeReceiver mTrickModeReceiver;
    private CrashLoggerReceiver mCrashLoggerReceiver;
    /**
     * Holds the activity's requested orientation, captured on entering fullscreen and restored
     * when the display returns inline.
     */
    private StateBeforeFullscreen mStateBeforeFullscreen;
    private AutoFullscreenListener mAutoFullscreenListener;
    /**
     * Created when a preroll plan or play call arrives and set back to null by releaseAdsPlayer;
     * every use either checks for null or creates it first.
     */
    private IFtvAdsPlayer mAdsPlayer;
    /**
     * Rebuilt for each ad launch by initAdsUiManager and placed alone in mAdsWidgetsFrameLayout.
     */
    private FreeWheelUiController mAdsUiManager;

    // Ui
    private FrameLayout mPlayerFrameLayout;
    private FrameLayout mWidgetsFrameLayout;
    private FrameLayout mAdsWidgetsFrameLayout;
    private FrameLayout mConsoleFrameLayout;
    private SurfaceView mPlayerSurfaceView;
    /**
     * At most one of this pair and mRatioFrameLayoutExo1 is set, depending on the class of the
     * view found in the inflated layout.
     */
    private AspectRatioFrameLayout mRatioFrameLayout;
    private com.google.android.exoplayer.AspectRatioFrameLayout mRatioFrameLayoutExo1;
    /**
     * At most one of this pair and mSubtitleView is set; the caption listener feeds whichever one
     * exists.
     */
    private SubtitleLayout mSubtitleLayout;
    private SubtitleView mSubtitleView;
    private ImageView mBackgroundImageView;

    public FtvPlayer(Context context) {
        super(context);
        // In the layout editor the constructor stops before init, leaving attributes null and no
        // player components built.
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, null);
        init();
    }

    public FtvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    public FtvPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            attributes = null;
            return;
        }
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FtvPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Unlike the other constructors this one does not check isInEditMode, so it always builds
        // the player.
        super(context, attrs, defStyleAttr, defStyleRes);
        attributes = new FtvPlayerAttrs(context, attrs);
        init();
    }

    @Override
    public final FtvPlayerAttrs getAttributes() {
        return attributes;
    }

    /**
     * reinit: take back control from the ads player, reinit PlayerManager and release AdsPlayer
     */
    public final void reinit() {
        // If an ad holds control, the core player takes it back first, without a reseek, so the
        // surface and main UI are visible again before the manager resets.
        if(!mHasControl){
            controlReleased(false);
        }
        mPlayerManager.reinit();
        releaseAdsPlayer();
    }

    /**
     * release: release PlayerManager, AdsPlayer and unregister all broadcast receiver
     */
    public final void release() {
        mPlayerManager.release();
        releaseAdsPlayer();
        // Passing true also drops the broadcast receivers, the orientation listener and the ads
        // UI, not only the playback-facing registrations.
        unregister(true);
    }

    private void initAdsPlayer() {
        mAdsPlayer = new FreeWheelManager();
        // The ads player plays inside the same video frame and calls back through this interface:
        // takeControl hands playback to the ads, releaseControl returns it with a reseek, and
        // errors are only logged.
        mAdsPlayer.initAds(attributes, mPlayerFrameLayout, new FtvRemoteInterface() {
            @Override
            public void takeControl() {
                giveControl();
            }

            @Override
            public void releaseControl() {
                controlReleased(true);
            }

            @Override
            public void onError(@NotNull String message) {
                Log.d(LOG_TAG, "AdsPlayer error: " + message);
            }
        });
    }

    private void releaseAdsPlayer() {
        if (mAdsPlayer != null) {
            Log.d(LOG_TAG, "releaseAdsPlayer");
            mAdsPlayer.release();
            mAdsPlayer = null;
        }
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* //////////////////////////////////// PLAYLIST SETTER ///////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    /**
     * Set a list of videos as the new playlist
     *
     * @param videos : playlist as Varargs
     */
    public final void setVideo(FtvVideo... videos) {
        // reinit runs first, so any ad in progress is dropped and the manager is reset before the
        // new playlist is set.
        reinit();
        mPlayerManager.setVideo(videos);
        // While a playlist is loaded, the hardware volume keys adjust the media stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Set a list of videos and a Title as the new playlist
     *
     * @param playlistTitle : playlist Title as string
     * @param videos        : playlist as Varargs
     */
    public final void setVideo(String playlistTitle, FtvVideo... videos) {
        // The title is stored on the shared attributes, where the playlist control event later
        // reads it to send alongside the playlist.
        attributes.playlistTitle = playlistTitle;
        setVideo(videos);
    }

    /**
     * pushVideo: add videos to the playlist
     *
     * @param videos : playlist as Varargs
     */
    public final void pushVideo(FtvVideo... videos) {
        // Unlike setVideo, no reinit happens here, so a running ad keeps control.
        mPlayerManager.pushVideo(videos);
    }

    /**
     * pushVideo: add videos to the playlist
     *
     * @param playlistTitle : playlist Title as string
     * @param videos        : playlist as Varargs
     */
    public final void pushVideo(String playlistTitle, FtvVideo... videos) {
        // The title replaces any previous one even though the videos are only appended.
        attributes.playlistTitle = playlistTitle;
        pushVideo(videos);
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ///////////////////////////////////// PLAYLIST GETTER //////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    public FtvVideo getCurrentVideo() {
        PlaylistItem currentPlaylistItem = mPlayerManager.getCurrentPlaylistItem();
        // Returns null when the manager reports no current item.
        if (currentPlaylistItem != null) {
            return currentPlaylistItem.ftvVideo;
        }
        return null;
    }

    /**
     * Get current video index
     */
    public int getCurrentVideoIndex() {
        return mPlayerManager.getCurrentItemIndex();
    }

    public List<FtvVideo> getPlaylist() {
        return mPlayerManager.getPlaylist();
    }

    /**
     * Get current video position.
     * @return seconds
     */
    public long getCurrentPosition() {
        return mPlayerManager.getCurrentPositionSec();
    }

    public boolean isFullscreen() {
        // When fullscreen switching is disabled the player counts as always fullscreen, so
        // fullscreenInOutEnabled false gives true even while the display is inline.
        return !attributes.fullscreenInOutEnabled || isDisplayModeFullscreen();
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ////////////////////////////////// CONFIGURATION SETTER ////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    public final void setOasSitePage(String oasSitePage) {
        // These setters only store values on the shared attributes and rebuild nothing, so their
        // effect depends on when the rest of the player next reads them.
        this.attributes.oasSitePage = oasSitePage;
    }

    public final void setEStatLevel5(String estatLevel5) {
        this.attributes.eStatLevel5 = estatLevel5;
    }

    public final void setAutoStart(boolean isAutoStart) {
        this.attributes.autoStart = isAutoStart;
    }

    public final void setStartPositionSec(int startPositionSec) {
        this.attributes.startPositionSec = startPositionSec;
    }

    public final void setStartPlaylistIndex(int index) {
        this.attributes.startPlaylistIndex = index;
    }

    public final void setAds(int ads) {
        this.attributes.ads = ads;
    }

    public final void setFreeWheelConfig(FreeWheelConfig config) {
        this.attributes.freeWheelConfig = config;
    }

    public final void setRepeat(int repeat) {
        this.attributes.repeat = repeat;
    }

    public final void setDefaultRatio(FtvPlayerAttrs.Ratio defaultRatio) {
        this.attributes.defaultRatio = defaultRatio;
    }

    public final void setUiControlView(int uiControlView) {
        this.attributes.uiControlView = uiControlView;
        // Unlike the neighbouring setters, this one rebuilds the UI manager at once so the new
        // value reaches a fresh UiManager.init.
        this.initUxWidgetManager();
    }

    public final void setUiTopBarVisibility(int uiTopBarVisibility) {
        this.attributes.uiTopBarVisibility = uiTopBarVisibility;
    }

    public final void addCustomWidget(AbstractWidget customWidget) {
        // Null widgets are ignored; the widget goes to the UiManager that exists at the time of
        // the call.
        if (customWidget != null) {
            this.mUiManager.addWidget(customWidget);
        }
    }

    public final void setDefaultLaunchImage(Drawable defaultLaunchImage) {
        this.attributes.defaultLaunchImage = defaultLaunchImage;
    }

    public final void setDefaultLaunchImageUrl(String defaultLaunchImageUrl) {
        this.attributes.defaultLaunchImageUrl = defaultLaunchImageUrl;
    }

    public final void setShareButtonEnabled(boolean isShareButtonEnabled) {
        this.attributes.shareButtonEnabled = isShareButtonEnabled;
    }

    public final void setInfoButtonEnabled(boolean isInfoButtonEnabled) {
        this.attributes.infoButtonEnabled = isInfoButtonEnabled;
    }

    public final void setPlaylistButtonEnabled(boolean isPlaylistButtonEnabled) {
        this.attributes.playlistButtonEnabled = isPlaylistButtonEnabled;
    }

    public final void setFullscreenAnimEnabled(boolean isFullscreenAnimEnabled) {
        this.attributes.fullscreenAnimEnabled = isFullscreenAnimEnabled;
    }

    public final void setFullscreenAutoEnabled(boolean isFullscreenAutoEnabled) {
        this.attributes.fullscreenAutoEnabled = isFullscreenAutoEnabled;
    }

    public final void setExitFullscreenOnPlaylistCompleted(boolean exitFullscreenOnPlaylistCompleted) {
        this.attributes.exitFullscreenOnPlaylistCompleted = exitFullscreenOnPlaylistCompleted;
    }

    public final void setAutoPlayOnResume(boolean autoPlayOnResume) {
        this.attributes.autoPlayOnResume = autoPlayOnResume;
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* //////////////////////////////////////// ACTIONS ///////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    public void play() {
        // Routes to whichever player holds control; with the ads in control but no ads player, the
        // call does nothing.
        if (mHasControl) {
            mPlayerController.play();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.play();
        }
    }

    public void stop() {
        // Stop always acts on the core player, so control is taken back from the ads first; the
        // ads player itself is not released here.
        if(!mHasControl) {
            controlReleased(false);
        }
        mPlayerController.stop();
    }

    public void pause() {
        if (mHasControl) {
            mPlayerController.pause();
        } else if (mAdsPlayer != null) {
            mAdsPlayer.pause();
        }
    }

    public void rePlay() {
        // rePlay, the seek methods and the jump methods go to the core controller whichever player
        // holds control.
        mPlayerController.rePlay();
    }

    public void next() {
        // Skipping drops the ad entirely: the ads player is released and control comes back
        // without a reseek, so the next item starts in the core player.
        if(!mHasControl) {
            releaseAdsPlayer();
            controlReleased(false);
        }
        mPlayerController.next();
    }

    public void previous() {
        // Same takeover as next before moving back one item.
        if(!mHasControl) {
            releaseAdsPlayer();
            controlReleased(false);
        }
        mPlayerController.previous();
    }

    public void setFullScreen(boolean isFullscreen) {
        // This path ignores fullscreenInOutEnabled, whereas the Back key and the control events
        // both check it.
        goFullscreenMode(isFullscreen);
    }

    public void startSeeking(int value) {
        mPlayerController.startSeeking(value);
    }

    public void stopSeeking(int value) {
        mPlayerController.stopSeeking(value);
    }

    public void seekTo(int value) {
        mPlayerController.seekTo(value);
    }

    public void jumpTo(int playlistIndex) {
        mPlayerController.jumpTo(playlistIndex);
    }

    public void jumpAndSeekTo(int playlistIndex, int value) {
        mPlayerController.jumpAndSeekTo(playlistIndex, value);
    }

    /**
     * Record an ad as just played, which starts the ad capping
     */
    public void forceCappingStart() {
        // Records only when ad capping is enabled in the global configuration, using the
        // application context.
        if (FtvPlayerConfiguration.getInstance().isAdCappingEnabled()) {
            AdCappingUtil.recordLastAdPlayed(getContext().getApplicationContext());
        }
    }

    public void selectSubtitlesTrack(String language) {
        // Ignored unless the global configuration enables subtitles.
        if (FtvPlayerConfiguration.getInstance().isSubtitleEnabled()) {
            mPlayerController.selectSubtitlesTrack(language);
        }
    }

    public void selectAudioTrack(String language) {
        // Ignored unless the global configuration enables multiple audio tracks.
        if (FtvPlayerConfiguration.getInstance().isMultiAudioEnabled()) {
            mPlayerController.selectAudioTrack(language);
        }
    }

    public void share() {
        mPlayerController.share(FtvPlayerController.ShareType.system);
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* /////////////////////////////////////// OVERRIDE ///////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches the trick-mode receiver first, including the Back events
        // consumed below.
        mTrickModeReceiver.onKeyEvent(event);
        // Back leaves fullscreen only when fullscreen switching is enabled and the display is
        // fullscreen; the event is then consumed, so the activity does not also handle it.
        if (attributes.fullscreenInOutEnabled && isDisplayModeFullscreen() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goFullscreenMode(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected View inflateComponentView() {
        // The exo1 layout is inflated only when the renderer config forces exo1; the instanceof
        // checks below decide which field of each ratio and subtitle pair receives the found view.
        FtvPlayerConfiguration.VideoRendererConfig videoRendererConfig = FtvPlayerConfiguration.getInstance().getVideoRendererConfig();
        final View componentView = LayoutInflater.from(getContext())
                .inflate(FtvPlayerConfiguration.VideoRendererConfig.FORCE_EXO1_RENDERER.equals(videoRendererConfig)
                        ? R.layout.layout_ftv_player_exo1
                        : R.layout.layout_ftv_player, null, false);
        // view holders
        mPlayerSurfaceView = (SurfaceView) componentView.findViewById(R.id.ftv_player_surface_view);
        mPlayerFrameLayout = (FrameLayout) componentView.findViewById(R.id.ftv_player_video_frame_layout);
        final View ratioFrameLayout = componentView.findViewById(R.id.ftv_player_aspect_ratio_frame_layout);
        if (ratioFrameLayout instanceof AspectRatioFrameLayout) {
            mRatioFrameLayout = (AspectRatioFrameLayout) ratioFrameLayout;
        } else if (ratioFrameLayout instanceof com.google.android.exoplayer.AspectRatioFrameLayout) {
            mRatioFrameLayoutExo1 = (com.google.android.exoplayer.AspectRatioFrameLayout) ratioFrameLayout;
        }
        final View subtitleView = componentView.findViewById(R.id.ftv_player_subtitle_layout);
        if (subtitleView instanceof SubtitleLayout) {
            mSubtitleLayout = (SubtitleLayout) subtitleView;
        } else if (subtitleView instanceof SubtitleView) {
            mSubtitleView = (SubtitleView) subtitleView;
        }
        mWidgetsFrameLayout = (FrameLayout) componentView.findViewById(R.id.ftv_player_widgets_frame_layout);
        mAdsWidgetsFrameLayout = (FrameLayout) componentView.findViewById(R.id.ftv_ads_widgets_frame_layout);
        mConsoleFrameLayout = (FrameLayout) componentView.findViewById(R.id.ftv_player_console_frame_layout);
        mBackgroundImageView = (ImageView) componentView.findViewById(R.id.ftv_player_background_image_view);
        return componentView;
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* //////////////////////////////////// INIT COMPONENT ////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    private void init() {
        // Every component built below uses the same playerUUID, which ties the controller, manager
        // and receivers together through broadcasts keyed on it.
        mBroadcaster = FtvPlayerBroadcaster.getInstance(getContext().getApplicationContext(), attributes.playerUUID);
        // This reads mPlayerSurfaceView, so the component view must already be inflated when init
        // runs; the activity is passed only as a weak reference.
        final FtvPlayerCore corePlayer = new FtvPlayerCore.Builder().getPlayerCore(getContext().getApplicationContext(), attributes, mBroadcaster, mPlayerSurfaceView.getHolder(), new WeakReference<>(getActivity()));
        corePlayer.addVideoSizeChangeListener(this);
        // mOnClickListener is set by a field initializer, which Java runs before the constructor
        // body calls init, so it is non-null here.
        setOnClickListener(mOnClickListener);
        mStateBeforeFullscreen = new StateBeforeFullscreen();
        mPlayerManager = new FtvPlayerManager(getContext().getApplicationContext(), attributes, mBroadcaster, corePlayer);
        mPlayerController = new FtvPlayerController(getContext().getApplicationContext(), attributes.playerUUID);
        mBroadcastReceiver = new ComponentBroadcastReceiver(getContext().getApplicationContext(), attributes.playerUUID);
        mTrickModeReceiver = new TrickModeReceiver(getContext().getApplicationContext(), mConsoleFrameLayout, attributes);
        mHeadSetReceiver = new HeadSetBroadcastReceiver(getContext().getApplicationContext());
        mAutoFullscreenListener = new AutoFullscreenListener(getContext().getApplicationContext());
        // The UI manager is built before register so that it exists when registration runs.
        initUxWidgetManager();
        if(mSubtitleLayout != null) {
            CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleLayout);
        }else if(mSubtitleView != null) {
            CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);
        }
        mPlayerManager.addOnCaptionListener(mOnCaptionListener);
        // At this point mHasControl is still false, so register takes the ads-UI branch, which
        // does nothing because there is no ads UI yet. Headset, manager and controller
        // registration wait for a later register call, such as the one in onAttachedToWindow.
        register();
        // Announces the manager's initial state to the listeners for this UUID.
        mBroadcaster.sendPlayerStateInitialized(mPlayerManager.getState());
        setFocusable(true);
        setFocusableInTouchMode(true);
        mHasControl = true;
    }

    private void initUxWidgetManager() {
        // The old UiManager is unregistered before it is replaced, so it is not left registered.
        if (mUiManager != null) {
            mUiManager.unregister();
        }
        mUiManager = new UiManager(this.getContext(), mWidgetsFrameLayout);
        mUiManager.init(attributes);
        mUiManager.register(mDisplayMode);
    }

    private void initAdsUiManager() {
        if (mAdsUiManager != null) {
            mAdsUiManager.unregister();
        }
        // The ads UI starts hidden; giveControl is what shows it.
        mAdsUiManager = new FreeWheelUiController(this.getContext());
        mAdsUiManager.init(attributes);
        mAdsUiManager.register(mDisplayMode);
        mAdsUiManager.hide();
        // Clearing the frame leaves only the newest ads UI view in it.
        mAdsWidgetsFrameLayout.removeAllViews();
        mAdsWidgetsFrameLayout.addView(mAdsUiManager);
    }

    public void setOnCrashLoggerListener(CrashLoggerReceiver.OnCrashLoggerListener listener) {
        // Null listeners are ignored; the receiver is registered at once, and from then on
        // register and unregister handle it together with the other receivers.
        if (listener != null) {
            mCrashLoggerReceiver = new CrashLoggerReceiver(getContext().getApplicationContext(), attributes.playerUUID, listener);
            mCrashLoggerReceiver.register();
        }
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* //////////////////////////////////// PUBLIC ///////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    public final void onParentActivityResume() {
        // Cleared before anything else, so any controlReleased call from now on resumes playback.
        mIsActivityPaused = false;
        if (mAdsPlayer != null) {
            // The ads player learns of the lifecycle change whichever player holds control.
            mAdsPlayer.onParentActivityStateChanged(ActivityState.RESUMED);
        }
        // When the core player holds control, a resume reseeks and does not force fullscreen, so
        // the fullscreen display mode is broadcast again when active.
        if (mHasControl) {
            resumeFromBackground(true, false);
        } else {
            // While an ad holds control, only the receivers, the orientation listener and the ads
            // UI are registered; core playback stays unregistered.
            register();
        }
        // Subtitle styling is applied again on each resume, to whichever subtitle view exists.
        if(mSubtitleLayout != null) {
            CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleLayout);
        }else if(mSubtitleView != null) {
            CaptionUtils.configureSubtitleView(getContext().getApplicationContext(), mSubtitleView);
        }
    }

    public final void onParentActivityPause() {
        if (mAdsPlayer != null) {
            mAdsPlayer.onParentActivityStateChanged(ActivityState.PAUSED);
        }
        // Passing true makes this a full background: the volume stream is reset, the manager
        // pauses and removes its notification, and every registration is dropped.
        goToBackground(true);
        // Set after goToBackground; controlReleased checks it so that it does not resume playback
        // while the activity is paused.
        mIsActivityPaused = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {
        Log.d(getClass().getSimpleName(), "onVideoSizeChanged: " + width + "x" + height + " ratio " + pixelRatio);
        if (mRatioFrameLayout != null) {
            // Display aspect is width times pixel ratio over height. For example, 720x576 with
            // ratio 1.42 gives 1022.4/576, about 1.78, and 1920x1080 with ratio 1 also gives about
            // 1.78. A zero height falls back to 1 instead of dividing by zero.
            mRatioFrameLayout.setAspectRatio(height == 0 ? 1 : (width * pixelRatio) / height);
        } else if (mRatioFrameLayoutExo1 != null) {
            mRatioFrameLayoutExo1.setAspectRatio(height == 0 ? 1 : (width * pixelRatio) / height);
        }
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* //////////////////////////////////// OVERIDE LAYOUT ////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Attaching registers the components again; the receivers that are already registered
            // are skipped.
            register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Detaching is a full teardown, the same as calling release.
            release();
        }
        super.onDetachedFromWindow();
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ///////////////////////////////// OVERIDE AutoOverlayLayout ////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    protected void goFullscreenMode(boolean fullscreenModeOn) {
        Log.v(LOG_TAG, "goFullscreenMode: " + fullscreenModeOn);
        if (fullscreenModeOn) {
            // Already fullscreen: the early return also keeps the saved orientation from being
            // overwritten.
            if (isDisplayModeFullscreen()) {
                return;
            }
            // The orientation is saved before the overlay appears, because the fullscreen switch
            // forces sensor landscape and the return to inline restores this value.
            mStateBeforeFullscreen.requestedOrientation = getActivity().getRequestedOrientation();
            displayComponentInOverlay(attributes.fullscreenAnimEnabled);
        } else {
            if (!isDisplayModeFullscreen()) {
                return;
            }
            // Nothing happens unless the display is currently fullscreen.
            displayComponentInside();
        }
    }

    @Override
    protected void onDisplayHasChanged(DisplayMode displayMode) {
        switch (displayMode) {
            case Fullscreen:
                // Fullscreen locks the activity to landscape, either way up, following the sensor.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case InLine:
                invalidate();
                // Inline restores the orientation captured by goFullscreenMode.
                getActivity().setRequestedOrientation(mStateBeforeFullscreen.requestedOrientation);
                break;
        }
        // Listeners for this UUID hear about every display change, inline as well as fullscreen.
        mBroadcaster.sendPlayerOnDisplayModeChange(displayMode);
    }

	/* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ////////////////////////////////////// HELPER //////////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    private Activity getActivity() {
        return ContextUtil.getActivity(getContext());
    }

    /**
     * Receivers are registered only if they are not already registered, and the orientation
     * listener is enabled in every case. The rest depends on control: the core player's headset
     * receiver, UI, manager and controller, or else only the ads UI.
     */
    private void register() {
        // Receiver
        if (mBroadcastReceiver != null && !mBroadcastReceiver.isRegister()) {
            mBroadcastReceiver.register();
        }
        if (mTrickModeReceiver != null && !mTrickModeReceiver.isRegister()) {
            mTrickModeReceiver.register();
        }
        if (mCrashLoggerReceiver != null && !mCrashLoggerReceiver.isRegister()) {
            mCrashLoggerReceiver.register();
        }
        // Fullscreen listener
        if (mAutoFullscreenListener != null) {
            mAutoFullscreenListener.enable();
        }
        if (mHasControl) {
            //headsetReceiver
            if (mHeadSetReceiver != null) {
                mHeadSetReceiver.register();
            }
            // Ui
            if (mUiManager != null) {
                mUiManager.register(mDisplayMode);
            }
            // Manager
            if (mPlayerManager != null) {
                mPlayerManager.register();
            }
            if (mPlayerController != null) {
                mPlayerController.enable();
            }
        } else {
            // Ui
            if (mAdsUiManager != null) {
                mAdsUiManager.register(mDisplayMode);
            }
        }
    }

    /**
     * With unregisterAll false, as giveControl uses it, the broadcast, trick-mode and crash
     * receivers, the orientation listener and the ads UI stay active, so ad and control events
     * still arrive. Only the core player's headset receiver, UI, manager and controller are
     * released.
     */
    private void unregister(boolean unregisterAll) {
        if (unregisterAll) {
            // Receiver
            if (mBroadcastReceiver != null && mBroadcastReceiver.isRegister()) {
                mBroadcastReceiver.unregister();
            }
            if (mTrickModeReceiver != null && mTrickModeReceiver.isRegister()) {
                mTrickModeReceiver.unregister();
            }
            if (mCrashLoggerReceiver != null && mCrashLoggerReceiver.isRegister()) {
                mCrashLoggerReceiver.unregister();
            }
            // Fullscreen listener
            if (mAutoFullscreenListener != null) {
                mAutoFullscreenListener.disable();
            }
            //adsUi
            if (mAdsUiManager != null) {
                mAdsUiManager.unregister();
            }
        }
        //headsetReceiver
        if (mHeadSetReceiver != null) {
            mHeadSetReceiver.unregister();
        }
        // Ui
        if (mUiManager != null) {
            mUiManager.unregister();
        }
        // Manager
        if (mPlayerManager != null) {
            mPlayerManager.unregister();
        }
        if (mPlayerController != null) {
            mPlayerController.disable();
        }
    }

    private void giveControl() {
        // The core player is backgrounded without removing its notification, then the video
        // surface and main UI are hidden and the ads UI is shown.
        goToBackground(false);
        mHasControl = false;
        mPlayerSurfaceView.setVisibility(View.GONE);
        if (mAdsUiManager != null) {
            mAdsUiManager.show();
        }
        mUiManager.hide();
    }

    private void controlReleased(boolean reseek) {
        // The flag is set first, so the register call inside resumeFromBackground takes the
        // core-player branch.
        mHasControl = true;
        mPlayerSurfaceView.setVisibility(View.VISIBLE);
        if (mAdsUiManager != null) {
            mAdsUiManager.hide();
        }
        mUiManager.show();
        // While the activity is paused nothing resumes here; onParentActivityResume resumes later
        // because the flag is now true.
        if (!mIsActivityPaused) {
            resumeFromBackground(reseek, true);
        }
    }

    private void goToBackground(boolean removeNotification) {
        // Volume keys go back to the default stream while the player is in the background.
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        mPlayerManager.onPlayerPaused(removeNotification);
        // removeNotification also acts as the full-unregister switch: a pause from the activity
        // drops everything, while a handover to ads keeps the receivers.
        unregister(removeNotification);
    }

    private void resumeFromBackground(boolean reseek, boolean forceFullscreen) {
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        register();
        // controlReleased passes forceFullscreen true and so skips this rebroadcast; only the
        // activity-resume path sends it.
        if(!forceFullscreen && isFullscreen()){
            mBroadcaster.sendPlayerOnDisplayModeChange(DisplayMode.Fullscreen, true);
        }
        mPlayerManager.onPlayerResumed(reseek, forceFullscreen);
    }

    private void launchAdsPlayer() {
        // A play call that arrives with no earlier plan creates the ads player here.
        if (mAdsPlayer == null) {
            initAdsPlayer();
        }
        // A fresh ads UI is built for each launch before giveControl shows it, and the ads start
        // only after the core player has been backgrounded.
        initAdsUiManager();
        giveControl();
        mAdsPlayer.launchAds();
    }

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ////////////////////////////////////// LISTENER ////////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks reach the UI only while playing; any exception from the state lookup or the
            // UI is logged instead of leaving the click handler.
            try {
                if (mPlayerManager.getState().isPlaying()) {
                    mUiManager.onPlayerOnClick();
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when implementing onTouch method.", e);
            }
        }
    };

    private final FtvPlayerManager.CaptionListener mOnCaptionListener = new FtvPlayerManager.CaptionListener() {
        @Override
        public void onExo1CuesUpdated(List<Cue> cues) {
            // Each renderer sends its own cue type; only the view inflated for that renderer
            // receives cues, and the other callback does nothing.
            if(mSubtitleLayout != null) {
                mSubtitleLayout.setCues(cues);
            }
        }

        @Override
        public void onCuesUpdated(List<com.google.android.exoplayer2.text.Cue> cues) {
            if(mSubtitleView != null) {
                mSubtitleView.setCues(cues);
            }
        }
    };

    /* ////////////////////////////////////////////////////////////////////////////////////////// */
    /* ///////////////////////////////////////  CLASS  //////////////////////////////////////// */
    /* ////////////////////////////////////////////////////////////////////////////////////////// */

    private class ComponentBroadcastReceiver extends FtvPlayerBroadcastReceiver {

        /**
         * Shadows the outer mBroadcaster, so calls inside this class use this instance, obtained
         * with the same application context and UUID.
         */
        private final FtvPlayerBroadcaster mBroadcaster;

        ComponentBroadcastReceiver(Context context, String playerUUID) {
            super(context, playerUUID);
            mBroadcaster = FtvPlayerBroadcaster.getInstance(FtvPlayer.this.getContext().getApplicationContext(),
                    playerUUID);
        }

        @Override
        public String[] getActionFilter() {
            // The actions this receiver asks for; onPlayerReceive switches over the same strings.
            return new String[]{
                    "fr.telrobex.player.ACTION_CONTROL_EVENT"
                    , "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK"
                    , "fr.telrobex.player.ACTION_PLAYLIST_COMPLETED"
                    , "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED"
                    , "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED"
                    , "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED"
                    , "fr.telrobex.player.ACTION_MEDIA_IS_STOP"
                    , "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED"
                    , "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED"
                    , "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED"
                    , "fr.telrobex.player.ACTION_PLAYER_ON_ERROR"
                    , "fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL"
                    , "fr.telrobex.player.ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL"
            };
        }

        @Override
        public void onPlayerReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "fr.telrobex.player.ACTION_AD_FREEWHEEL_PREROLL_PLAY_CALL":
                    launchAdsPlayer();
                    Log.d(LOG_TAG, "item to play");
                    break;
                case "fr.telrobex.player.ACTION_SCHEDULER_AD_FREEWHEEL_PREROLL_PLAN_CALL":
                    // A new plan discards any previous ads player before a new one is built, so
                    // the plan is always handed to a fresh instance.
                    releaseAdsPlayer();
                    initAdsPlayer();
                    mAdsPlayer.onAdsRetrieved(intent);
                    break;
                case "fr.telrobex.player.ACTION_CONTROL_EVENT":
                    onReceiveControllEvent(intent);
                    break;
                case "fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK":
                    // Only a non-empty click-through URL is opened.
                    if (intent.hasExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL")) {
                        final String url = intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL");
                        if (!TextUtils.isEmpty(url)) {
                            openClickThroughUrl(url);
                        }
                    }
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED":
                    onStateChangedEvent((FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE"));
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED":
                    // The position defaults to 0 seconds when the extra is missing.
                    final int currentPositionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaPositionUpdated(currentPositionSec);
                    }
                    break;
                // Media events become MediaState values for the ads player and are dropped when
                // there is none; started and resumed both map to PLAYING.
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.COMPLETED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PLAYING);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.PAUSED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_MEDIA_IS_STOP":
                    if (mAdsPlayer != null) {
                        mAdsPlayer.onMediaStateChanged(MediaState.STOPPED);
                    }
                    break;
                case "fr.telrobex.player.ACTION_PLAYER_ON_ERROR":
                    // On a player error, control returns to the core player without a reseek, then
                    // the ads player is released.
                    controlReleased(false);
                    releaseAdsPlayer();
                    break;
                case "fr.telrobex.player.ACTION_PLAYLIST_COMPLETED":
                    // Leaving fullscreen at playlist end needs both the exit option and fullscreen
                    // switching enabled.
                    if (attributes.exitFullscreenOnPlaylistCompleted && attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(false);
                    }
                    break;
            }
        }

        private void onStateChangedEvent(FtvPlayerState playerState) {
            // The background shows the configured image when not playing and one is configured;
            // otherwise, including while playing, it is black.
            if (!playerState.isPlaying() && FtvPlayerConfiguration.getInstance().getPlayerBackground() != null) {
                mBackgroundImageView.setImageDrawable(FtvPlayerConfiguration.getInstance().getPlayerBackground());
            } else {
                mBackgroundImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
            }

            // The wake lock is held only while the state reports playing.
            if (playerState.isPlaying()) {
                DeviceUtil.acquirePowerWakeLock(getActivity());
            } else {
                DeviceUtil.releasePowerWakeLock(getActivity());
            }

            // Throws when the player reaches its create state with ads enabled but an empty
            // oasSitePageRoot; the exception propagates out of onPlayerReceive.
            if (playerState.isCreate() && attributes.isAdsEnabled() && TextUtils.isEmpty(attributes.oasSitePageRoot)) {
                throw new RuntimeOasSitePageRootException();
            }

            if (mAdsPlayer != null) {
                mAdsPlayer.onPlayerStateChanged(playerState);
            }
        }

        private void onReceiveControllEvent(Intent intent) {
            // The event defaults to -1 when the extra is missing, which matches no case.
            final int event = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
            switch (event) {
                // Events 4 and 5 enter and leave fullscreen, each only when fullscreen switching
                // is enabled.
                case 4:
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(true);
                    }
                    break;
                case 5:
                    if (attributes.fullscreenInOutEnabled) {
                        goFullscreenMode(false);
                    }
                    break;
                case 13:
                    try {
                        // A negative index is clamped to the first item, so -1 reads item 0; an
                        // empty playlist or any other failure is caught and only logged.
                        int currentIndex = getCurrentVideoIndex();
                        FtvVideo currentVideo = getPlaylist().get(currentIndex < 0 ? 0 : currentIndex);
                        final String shareType = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_SHARE_TYPE");
                        mBroadcaster.sendPlayerUiShareOnClick(
                                shareType, currentVideo.value, currentVideo.getTitle(), currentVideo.getSubtitle(), currentVideo.getDescription());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when trying to share video data.", e);
                    }
                    break;
                case 14:
                    try {
                        // Same index clamping and error handling as the share event, without a
                        // share type.
                        int currentIndex = getCurrentVideoIndex();
                        FtvVideo loadedItem = getPlaylist().get(currentIndex < 0 ? 0 : currentIndex);
                        mBroadcaster.sendPlayerUiInfoOnClick(
                                loadedItem.value, loadedItem.getTitle(), loadedItem.getSubtitle(), loadedItem.getDescription());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when trying to call info.", e);
                    }
                    break;
                case 15:
                    try {
                        // Sends the stored playlist title, the whole playlist and the current
                        // index.
                        mBroadcaster.sendPlayerUiPLaylistOnClick(
                                attributes.playlistTitle, getPlaylist(), getCurrentVideoIndex());
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when trying to call info.", e);
                    }
                    break;
            }
        }

        private void openClickThroughUrl(String url) {
            Log.v(LOG_TAG, "openClickThroughUrl: " + url);
            // The click is broadcast before the URL is opened.
            mBroadcaster.sendPlayerShowAdClickThrough(url);
            IntentUtil.INSTANCE.openUrl(FtvPlayer.this.getContext(), url);
        }
    }

    /**
     * Pauses or stops playback when headphones are unplugged, registered only while the core
     * player holds control.
     */
    private class HeadSetBroadcastReceiver extends FlagedBroadcastReceiver {

        HeadSetBroadcastReceiver(Context context) {
            super(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast that Android replays on registration, since it reports
            // the current plug state rather than a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // A state of 0 means unplugged, and the extra defaults to -1; nothing happens unless
            // the player is playing.
            if (intent.getIntExtra("state", -1) == 0 && mPlayerManager.getState().isPlaying()) {
                PlaylistItem playlistItem = mPlayerManager.getCurrentPlaylistItem();
                if (playlistItem != null) {
                    // A live stream is stopped rather than paused.
                    if (playlistItem.getCurrentMedia() != null && playlistItem.getCurrentMedia().isLive()) {
                        mPlayerController.stop();
                    } else {
                        mPlayerController.pause();
                    }
                }
            }
        }

        public void register() {
            super.register(new IntentFilter("android.intent.action.HEADSET_PLUG"));
        }
    }

    /**
     * Turns device rotation into fullscreen switches when auto fullscreen is enabled and system
     * auto-rotate is on.
     */
    private class AutoFullscreenListener extends OrientationEventListener {

        // Tolerance in degrees around each reference angle
        private static final int DEGRES_LIMIT = 30;

        //Angle values for all possible orienctaion
        private static final int DEGRES_360 = 360;
        private static final int DEGRES_270 = 270;
        private static final int DEGRES_180 = 180;
        private static final int DEGRES_90 = 90;

        private boolean mIsNaturalOrientationPortrait;

        /**
         * The last bucket seen; the code acts only when the bucket changes, so holding the device
         * still does not trigger repeated switches.
         */
        private int mCurrentOrientation = ORIENTATION_UNKNOWN;

        AutoFullscreenListener(Context context) {
            super(context);
            mIsNaturalOrientationPortrait = DeviceUtil.getDeviceNaturalOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int newOrientation = ORIENTATION_UNKNOWN;

            if (orientation != ORIENTATION_UNKNOWN) {
                // Degrees 330 to 359 and 0 to 29 count as ROTATION_0, and inside [30, 330) the
                // windows are [60,120), [150,210) and [240,300). Angles in the gaps, for example
                // 45, leave ORIENTATION_UNKNOWN. Turning from 0 to 90 therefore passes through
                // unknown at 45 and switches to ROTATION_90 at 60.
                if (orientation < (DEGRES_360 - DEGRES_LIMIT) && orientation >= DEGRES_LIMIT) {
                    // Near 90, 180 or 270 degrees
                    if (orientation >= (DEGRES_90 - DEGRES_LIMIT) && orientation < DEGRES_90 + DEGRES_LIMIT) {
                        newOrientation = Surface.ROTATION_90;
                    } else if (orientation >= (DEGRES_180 - DEGRES_LIMIT) && orientation < DEGRES_180 + DEGRES_LIMIT) {
                        newOrientation = Surface.ROTATION_180;
                    } else if (orientation >= (DEGRES_270 - DEGRES_LIMIT) && orientation < DEGRES_270 + DEGRES_LIMIT) {
                        newOrientation = Surface.ROTATION_270;
                    }
                } else {
                    // Near 0 degrees
                    newOrientation = Surface.ROTATION_0;
                }

                // A change to unknown still updates the bucket but matches no rotation below, so
                // nothing is switched.
                if (mCurrentOrientation != newOrientation) {
                    mCurrentOrientation = newOrientation;
                    if (attributes.fullscreenAutoEnabled && orientationIsNotBlockedByUser()) {
                        if (isFullscreen()) {
                            // On a portrait-natural device 0 and 180 are upright portrait, and on
                            // a landscape-natural device 90 and 270 are; either way fullscreen
                            // goes inline.
                            if ((mIsNaturalOrientationPortrait && (mCurrentOrientation == Surface.ROTATION_0 || mCurrentOrientation == Surface.ROTATION_180))
                                    || (!mIsNaturalOrientationPortrait && (mCurrentOrientation == Surface.ROTATION_90 || mCurrentOrientation == Surface.ROTATION_270))) {
                                Log.v(LOG_TAG, "Autofullscreen: go inline.");
                                goFullscreenMode(false);
                            }
                        } else {
                            // The reverse mapping: rotations that show landscape enter fullscreen,
                            // so a portrait-natural phone turned to 90 degrees gets ROTATION_90
                            // and goes fullscreen.
                            if ((!mIsNaturalOrientationPortrait && (mCurrentOrientation == Surface.ROTATION_0 || mCurrentOrientation == Surface.ROTATION_180))
                                    || (mIsNaturalOrientationPortrait && (mCurrentOrientation == Surface.ROTATION_90 || mCurrentOrientation == Surface.ROTATION_270))) {
                                Log.v(LOG_TAG, "Autofullscreen: go fullscreen.");
                                goFullscreenMode(true);
                            }
                        }
                    }
                }
            }
        }

        private boolean orientationIsNotBlockedByUser() {
            // Auto-rotate must be on (value 1); a missing setting reads -1 and counts as blocked.
            return Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, -1) == 1;
        }
    }

    private class StateBeforeFullscreen {
        int requestedOrientation = 0;

        StateBeforeFullscreen() {
            // -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so returning inline before any
            // capture requests an unspecified orientation.
            requestedOrientation = -1;
        }
    }
}
