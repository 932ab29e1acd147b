/*
 * Base class for player UI overlay views that stay hidden until shown and react to broadcast
 * events from one player, identified by a UUID. register() builds a receiver once, filters a fixed
 * list of actions and turns each intent's extras into calls to protected no-op hooks that
 * subclasses override. Commands go the other way through a controller and a broadcaster bound to
 * the same UUID, wrapped in ready-made click and seek-bar listeners. A bit-flag rule set fixes
 * position, visibility and auto-hide behaviour. A seeking flag shared by the seek-bar listener and
 * the receiver mutes position updates while the user drags.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.control.FtvPlayerController;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.util.logger.Log;

/**
 * Base widget class
 * A widget is a part of the player layout driven by player broadcast events
 */
public abstract class AbstractWidget extends FrameLayout {

    /**
     * Tag for receiver failures only; show and hide log under the concrete subclass's simple name
     * instead.
     */
    private static final String LOG_TAG = AbstractWidget.class.getSimpleName();

    /**
     * Kept so register() can build the broadcast receiver later, after construction.
     */
    private final Context mContext;
    /**
     * One controller per widget, created in the constructor for the same UUID; every action method
     * and click listener sends its command through it.
     */
    private final FtvPlayerController mPlayerController;
    /**
     * Identifies the player this widget listens to and commands; the same value goes to the
     * controller, the receiver and each broadcaster lookup.
     */
    private final String mPlayerUUID;
    /**
     * Height in pixels of the system status bar, read once at construction; 0 when the platform
     * exposes no such dimension.
     */
    private final int mStatusBarHeight;

    /**
     * Null until the first register(); unregister() keeps the instance, so a later register()
     * reuses it instead of building a new one.
     */
    private FtvPlayerBroadcastReceiver mReceiver;

    /**
     * Subclasses pass the player UUID. The widget starts GONE with an empty rule set, so every
     * rule check returns false until setDisplayRules is called.
     */
    protected AbstractWidget(Context context, String uuid) {
        super(context);

        mContext = context;
        mPlayerUUID = uuid;

        mPlayerController = new FtvPlayerController(context, mPlayerUUID);

        // Must exist before any subclass code calls setDisplayRules or a rule getter, since those
        // use it directly.
        mDisplayRules = new DisplayRules();
        setVisibility(GONE);

        // getIdentifier returns 0 when the resource is not found, so the check below falls back to
        // a height of 0 instead of reading an invalid id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            mStatusBarHeight = 0;
        }
    }

    /**
     * Show widget
     */
    public void show() {
        // VISIBLE is the only state isVisible() treats as shown.
        setVisibility(VISIBLE);
        Log.d(getClass().getSimpleName(), "UI WIDGET - SHOW");
    }

    /**
     * Hide widget
     */
    public void hide() {
        // GONE rather than INVISIBLE, so the widget takes no layout space while hidden.
        setVisibility(GONE);
        Log.d(getClass().getSimpleName(), "UI WIDGET - HIDE");
    }

    /**********************
     * LIFECYCLE METHODS
     **********************/

    protected void onMediaBufferingStart() {}
    /**
     * These hooks are empty by default, and subclasses override only those they need. The receiver
     * calls them with extras read from the intent, so a missing extra arrives as null, false or
     * the default given in the receiver.
     */
    protected void onMediaBufferingEnd() {}
    protected void onMediaIsPlayed() {}
    protected void onMediaIsPaused() {}
    protected void onMediaAdClickThroughUrlChanged(String clickThrouhUrl) {}
    /**
     * Public and never called by the receiver; callers outside this class forward system UI
     * visibility changes through it.
     */
    public void onSystemUiVisibilityChange(int visibility) {}
    protected void onVideoTitleUpdate(String title) {}
    protected void onBackgroundUpdate(boolean transition, String urlImage) {}
    protected void onSpriteSheetListUpdated(String[] urlSpriteSheetList) {}
    protected void onVideoContentPositionUpdated(int timePositionSec, int durationSec) {}
    protected void onVideoAdPositionUpdated(int timePositionSec, int durationSec, int adsCountDownSec) {}
    /**
     * Called after the current video field is updated, so getCurrentVideo() inside an override
     * already returns the new item's video.
     */
    protected void onPlaylistItemIsStarted(FtvVideo currentVideo, boolean isCurrentVideoFirst, boolean isCurrentVideoLast) {}
    /**
     * Each index is -1 when the error broadcast does not carry it.
     */
    protected void onReceiveErrorEvent(boolean isAd, String message, String details, int previousIndex, int retryIndex, int nextIndex ) {}
    protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {}
    protected void onSubtitlesTrackSelected(String code) {}
    protected void onSubtitlesTrackDetected(String[] codes) {}
    protected void onAudioTrackSelected(String code) {}
    protected void onAudioTrackDetected(String[] codes) {}

    /**
     * Lets subclasses issue controller commands that have no wrapper method below.
     */
    protected FtvPlayerController getPlayerController() {
        return mPlayerController;
    }

    /**********************
     * BROADCAST RECEIVER
     **********************/

    public void register() {
        // The receiver is built only once; later calls just register the existing instance again.
        if (mReceiver == null) {
            mReceiver = new FtvPlayerBroadcastReceiver(mContext, mPlayerUUID) {
                @Override
                public String[] getActionFilter() {
                    // Only these actions reach onPlayerReceive. An action added to the dispatch
                    // below must also be listed here, or it never arrives.
                    return new String[] {
                            // PLAYER
                            "fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED",
                            "fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE",
                            "fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE",
                            "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                            "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                            "fr.telrobex.player.ACTION_PLAYER_ON_ERROR",

                            // MEDIA
                            "fr.telrobex.player.ACTION_MEDIA_STARTED",
                            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                            "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                            "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                            "fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED",
                            "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                            "fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED",
                            "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED",
                            "fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED",
                            "fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED"
                    };
                }

                @Override
                public void onPlayerReceive(Context context, Intent intent) {
                    // Any exception raised while reading extras or inside a subclass hook is
                    // logged as a warning and that event is dropped; later broadcasts are still
                    // handled. For example, a playlist-started intent without its item extra
                    // yields null, the field read throws, and the hook is never called.
                    try {
                        String action = intent.getAction();

                        // Checks run in order and stop at the first match. The listed actions not
                        // matched here are media start, play, pause, resume and buffering events,
                        // and they go through the last branch.
                        if ("fr.telrobex.player.ACTION_PLAYLIST_ITEM_STARTED".equals(action)) {
                            // Read playlist item
                            PlaylistItem playlistItem = (PlaylistItem) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYLIST_ITEM");

                            //Read information
                            mCurrentVideo = playlistItem.ftvVideo;

                            // Notifiy video start
                            onPlaylistItemIsStarted(
                                    mCurrentVideo,
                                    intent.getBooleanExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_FIRST_ITEM", false),
                                    intent.getBooleanExtra("fr.telrobex.player.EXTRA_PLAYLIST_CURRENT_IS_LAST_ITEM", false));

                        } else if ("fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE".equals(action)) {
                            String videoTitle = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE");
                            onVideoTitleUpdate(videoTitle);

                        } else if ("fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE".equals(action)) {
                            // Defaults to using a transition when the extra is absent.
                            boolean isWithTransition = intent.getBooleanExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION", true);
                            String urlImage = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL");
                            onBackgroundUpdate(isWithTransition, urlImage);

                        } else if ("fr.telrobex.player.ACTION_PLAYER_ON_ERROR".equals(action)) {
                            // isAd defaults to false, so an error without the flag is reported as
                            // a content error.
                            boolean isAd = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false);
                            String msgError = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE");
                            String detailsError = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS");
                            int previousIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_PREVIOUS_INDEX", -1);
                            int retryIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY_INDEX", -1);
                            int nextIndex = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_NEXT_INDEX", -1);
                            onReceiveErrorEvent(isAd, msgError, detailsError, previousIndex, retryIndex, nextIndex);

                        }  else if ("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED".equals(action)) {
                            // Position updates get their own method because they split into ad and
                            // content cases and are muted while seeking.
                            onReceiveMediaPositionUpdate(intent);

                        } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED".equals(action)) {
                            String code = intent.getStringExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE");
                            onSubtitlesTrackSelected(code);

                        }  else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED".equals(action)) {
                            String[] codes = intent.getStringArrayExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST");
                            onSubtitlesTrackDetected(codes);

                        }  else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED".equals(action)) {
                            String code = intent.getStringExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE");
                            onAudioTrackSelected(code);

                        }  else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED".equals(action)) {
                            String[] codes = intent.getStringArrayExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST");
                            onAudioTrackDetected(codes);

                        } else if ("fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED".equals(action)) {
                            String[] urls = intent.getStringArrayExtra("fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST");
                            onSpriteSheetListUpdated(urls);

                        } else if (isShowOnPlaying()) {
                            // Media start, play, pause, resume and buffering events are forwarded
                            // only when the widget's rules include SHOW_ON_PLAYING; otherwise they
                            // are ignored.
                            onReceiveWidgetShowOnPlaying(intent, action);

                        }

                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when controller widget receive broadcast event", e);
                    }
                }

                private void onReceiveMediaPositionUpdate(Intent intent) {
                    // While the user drags the time bar, incoming positions are skipped, so they
                    // do not overwrite the dragged value the widget shows.
                    if (!mIsSeeking) {
                        boolean isAd = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false);
                        // Ad updates are forwarded with whatever values arrived, including a zero
                        // duration; content updates carry no countdown.
                        if (isAd) {
                            int positionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                            int durationSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0);
                            int adCountdownSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC", 0);
                            onVideoAdPositionUpdated(positionSec, durationSec, adCountdownSec);
                        } else {
                            int positionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", 0);
                            int durationSec = intent.getIntExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", 0);
                            // Only notify when the media has a known duration
                            if (durationSec > 0) {
                                // Missing extras read as 0. For example, position 42 with duration
                                // 0 produces no call, while 42 of 600 calls
                                // onVideoContentPositionUpdated(42, 600).
                                onVideoContentPositionUpdated(positionSec, durationSec);
                            }
                        }
                    }
                }

                private void onReceiveWidgetShowOnPlaying(Intent intent, String action) {
                    if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {
                        // Only ad starts produce a call; the click-through URL is null if that
                        // extra is absent.
                        if (intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false)) {
                            onMediaAdClickThroughUrlChanged(intent.getStringExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL"));
                        }
                    } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                        // Defaults to playing when the extra is absent, so only an explicit false
                        // reports the media as paused.
                        if (intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", true)) {
                            onMediaIsPlayed();
                        } else {
                            onMediaIsPaused();
                        }
                        // The hasExtra guards keep a start event without track codes from
                        // resetting the selected tracks to null.
                        if (intent.hasExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE")) {
                            onAudioTrackSelected(intent.getStringExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODE"));
                        }
                        if (intent.hasExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE")) {
                            onSubtitlesTrackSelected(intent.getStringExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODE"));
                        }
                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED".equals(action)) {
                        onMediaIsPaused();

                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED".equals(action)) {
                        onMediaIsPlayed();

                    } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_START".equals(action)) {
                        onMediaBufferingStart();

                    } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_END".equals(action)) {
                        onMediaBufferingEnd();

                    }
                }
            };
        }
        // Runs on every register(), including after unregister(), since the receiver instance is
        // kept.
        mReceiver.register();
    }

    public void unregister() {
        // Does nothing when register() was never called. The receiver is not cleared here, so
        // register() can reuse it.
        if (mReceiver != null) {
            mReceiver.unregister();
        }
    }

    /**********************
     * SEEK FLAG
     **********************/

    private boolean mIsSeeking = false;

    /**********************
     * WIDGET DISPLAY RULES
     **********************/

    public static class DisplayRules {

        /** Video Type
         * Mask : 0x0000 0007
         */
        public static final int VIDEO_TYPE_AD           = 0x0001;
        /**
         * Video type bits use the lowest three bits; VIDEO_TYPE_ALL is 0x7.
         */
        public static final int VIDEO_TYPE_VOD          = 0x0002;
        public static final int VIDEO_TYPE_LIVE         = 0x0004;
        public static final int VIDEO_TYPE_ALL          = DisplayRules.VIDEO_TYPE_AD | DisplayRules.VIDEO_TYPE_VOD | DisplayRules.VIDEO_TYPE_LIVE;

        /** Show On Player State
         * Mask : 0x0000 07F0
         */
        public static final int SHOW_ON_PLAYING         = 0x0010;
        /**
         * Player state bits; SHOW_ON_ALL_STATE combines all seven into 0x7F0.
         */
        public static final int SHOW_ON_READY           = 0x0020;
        public static final int SHOW_ON_ERROR           = 0x0040;
        public static final int SHOW_ON_LOADING         = 0x0080;
        public static final int SHOW_ON_PRELAUNCH       = 0x0100;
        public static final int SHOW_ON_STOPPED         = 0x0200;
        public static final int SHOW_ON_BUFFERING       = 0x0400;
        public static final int SHOW_ON_ALL_STATE       = DisplayRules.SHOW_ON_PLAYING | DisplayRules.SHOW_ON_READY | DisplayRules.SHOW_ON_ERROR | DisplayRules.SHOW_ON_LOADING | DisplayRules.SHOW_ON_PRELAUNCH | DisplayRules.SHOW_ON_STOPPED | DisplayRules.SHOW_ON_BUFFERING;

        /** Display Rules
         * Mask : 0x0001 E000
         */
        public static final int DISPLAY_ON_VIDEO_START      = 0x00010000;
        /**
         * Display bits; DISPLAY_AUTO_HIDE is 0xC000, the inline and fullscreen bits together.
         */
        public static final int DISPLAY_ON_SCREEN_TOUCH     = 0x00002000;
        public static final int DISPLAY_AUTO_HIDE_INLINE    = 0x00004000;
        public static final int DISPLAY_AUTO_HIDE_FULLSCREEN= 0x00008000;
        public static final int DISPLAY_AUTO_HIDE           = DisplayRules.DISPLAY_AUTO_HIDE_INLINE | DisplayRules.DISPLAY_AUTO_HIDE_FULLSCREEN;

        /** Position Rules
         * Mask : 0x0070 0000
         */
        public static final int POSITION_PLAYER_TOP_BAR     = 0x00100000;
        /**
         * Position bits are independent flags, so nothing in this class stops more than one being
         * set.
         */
        public static final int POSITION_PLAYER_BOTTOM_BAR  = 0x00200000;
        public static final int POSITION_PLAYER_FULLZONE    = 0x00400000;

        // Display current rule
        private int mValue = 0;

        /**
         * Replaces the whole bit set rather than adding to it, so callers must combine every flag
         * they need with | into one value.
         */
        public void setValue(int value) {
            mValue = value;
        }

        public boolean isPositionPlayerTopBar() {
            return this.isDisplayRuleOn(POSITION_PLAYER_TOP_BAR);
        }

        public boolean isPositionPlayerBottomBar() {
            return this.isDisplayRuleOn(POSITION_PLAYER_BOTTOM_BAR);
        }

        public boolean isPositionPlayerFullzone() {
            return this.isDisplayRuleOn(POSITION_PLAYER_FULLZONE);
        }

        public boolean isDisplayOnVideoStart() {
            return this.isDisplayRuleOn(DISPLAY_ON_VIDEO_START);
        }

        public boolean isDisplayOnScreenTouch() {
            return this.isDisplayRuleOn(DISPLAY_ON_SCREEN_TOUCH);
        }

        public boolean isDisplayAutoHide() {
            return this.isDisplayRuleOn(DISPLAY_AUTO_HIDE);
        }

        public boolean isDisplayAutoHideFullscreen() {
            return this.isDisplayRuleOn(DISPLAY_AUTO_HIDE_FULLSCREEN);
        }

        public boolean isDisplayAutoHideInline() {
            return this.isDisplayRuleOn(DISPLAY_AUTO_HIDE_INLINE);
        }

        public boolean isShowOnVideoAd() {
            return this.isDisplayRuleOn(VIDEO_TYPE_AD);
        }

        public boolean isShowOnVideoVod() {
            return this.isDisplayRuleOn(VIDEO_TYPE_VOD);
        }

        public boolean isShowOnVideoLive() {
            return this.isDisplayRuleOn(VIDEO_TYPE_LIVE);
        }

        public boolean isShowOnPlaying() {
            return this.isDisplayRuleOn(SHOW_ON_PLAYING);
        }

        public boolean isShowOnError() {
            return this.isDisplayRuleOn(SHOW_ON_ERROR);
        }

        public boolean isShowOnLoading() {
            return this.isDisplayRuleOn(SHOW_ON_LOADING);
        }

        public boolean isShowOnPrelaunch() {
            return this.isDisplayRuleOn(SHOW_ON_PRELAUNCH);
        }

        public boolean isShowOnStopped() {
            return this.isDisplayRuleOn(SHOW_ON_STOPPED);
        }

        public boolean isShowOnBuffering() {
            return this.isDisplayRuleOn(SHOW_ON_BUFFERING);
        }

        public boolean isShowOnReady() {
            return this.isDisplayRuleOn(SHOW_ON_READY);
        }

        /**
         * True only when every bit of the argument is set. Example: with value 0x4000 (inline
         * auto-hide only), isDisplayAutoHideInline() is true but isDisplayAutoHide() is false,
         * because 0x4000 & 0xC000 = 0x4000, not 0xC000.
         */
        private boolean isDisplayRuleOn(int displayRuleValue) {
            return (mValue & displayRuleValue) == displayRuleValue;
        }
    }

    /**
     * Created in the constructor and changed only through setDisplayRules; every rule getter below
     * delegates to it.
     */
    private DisplayRules mDisplayRules;

    public final boolean isPositionPlayerTopBar() {
        return this.mDisplayRules.isPositionPlayerTopBar();
    }

    public final boolean isPositionPlayerBottomBar() {
        return this.mDisplayRules.isPositionPlayerBottomBar();
    }

    public final boolean isPositionPlayerFullzone() {
        return this.mDisplayRules.isPositionPlayerFullzone();
    }

    /**
     * Replaces any earlier rules. The full-zone check runs on the new value immediately after it
     * is stored.
     */
    protected final void setDisplayRules(int flag) {
        this.mDisplayRules.setValue(flag);

        // Full zone position ?
        // Automatically, force layout width and height to match_parent
        // and ignore all margins set in xml layout
        if (isPositionPlayerFullzone()) {
            // LayoutParams here resolves to FrameLayout.LayoutParams, whose margins start at 0, so
            // any earlier size or margins are dropped. Clearing the full-zone flag later does not
            // restore the earlier params.
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isDisplayOnVideoStart() {
        return this.mDisplayRules.isDisplayOnVideoStart();
    }

    public boolean isDisplayOnScreenTouch() {
        return this.mDisplayRules.isDisplayOnScreenTouch();
    }

    public boolean isDisplayAutoHide() {
        return this.mDisplayRules.isDisplayAutoHide();
    }

    public boolean isDisplayAutoHideFullscreen() {
        return this.mDisplayRules.isDisplayAutoHideFullscreen();
    }

    public boolean isDisplayAutoHideInline() {
        return this.mDisplayRules.isDisplayAutoHideInline();
    }

    public boolean isShowOnVideoAd() {
        return this.mDisplayRules.isShowOnVideoAd();
    }

    public boolean isShowOnVideoVod() {
        return this.mDisplayRules.isShowOnVideoVod();
    }

    public boolean isShowOnVideoLive() {
        return this.mDisplayRules.isShowOnVideoLive();
    }

    public boolean isShowOnPlaying() {
        return this.mDisplayRules.isShowOnPlaying();
    }

    public boolean isShowOnError() {
        return this.mDisplayRules.isShowOnError();
    }

    public boolean isShowOnLoading() {
        return this.mDisplayRules.isShowOnLoading();
    }

    public boolean isShowOnPrelaunch() {
        return this.mDisplayRules.isShowOnPrelaunch();
    }

    public boolean isShowOnStopped() {
        return this.mDisplayRules.isShowOnStopped();
    }

    public boolean isShowOnBuffering() {
        return this.mDisplayRules.isShowOnBuffering();
    }

    public boolean isShowOnReady() {
        return this.mDisplayRules.isShowOnReady();
    }

    /**********************
     * WIDGET DISPLAY CONFIG
     **********************/
    private boolean mIsFullscreenInOutEnabled = false;
    /**
     * Enables the fullscreen enter and exit buttons; both visibility getters return GONE while
     * this is false.
     */
    public final void setIsFullscreenInOutEnabled(boolean enabled) {
        mIsFullscreenInOutEnabled = enabled;
    }
    protected final boolean isFullscreenInOutEnabled() {
        return mIsFullscreenInOutEnabled;
    }

    /**
     * Both are null until the first onDisplayConfigUpdate call.
     */
    private DisplayMode mCurrentDisplayMode;
    private DisplaySize mCurrentDisplaySize;

    /**
     * Stores the new mode and size before calling the hook, so getters used inside
     * onDisplayConfigChanged already see the new values.
     */
    public final void onDisplayConfigUpdate(DisplayMode displayMode, DisplaySize displaySize) {
        this.mCurrentDisplayMode = displayMode;
        this.mCurrentDisplaySize = displaySize;

        onDisplayConfigChanged(mCurrentDisplayMode, mCurrentDisplaySize);
    }

    protected final DisplayMode getCurrentDisplayMode() {
        return mCurrentDisplayMode;
    }

    protected final DisplaySize getCurrentDisplaySize() {
        return mCurrentDisplaySize;
    }

    protected final int getFullscreenInButtonVisibility() {
        // VISIBLE only while the buttons are enabled and the mode is inline. Before any display
        // update the mode is null, so both buttons are GONE. Example: enabled in Fullscreen gives
        // GONE here and VISIBLE for the exit button.
        return (isFullscreenInOutEnabled() && mCurrentDisplayMode == DisplayMode.InLine) ? VISIBLE : GONE;
    }

    protected final int getFullscreenOutButtonVisibility() {
        return (isFullscreenInOutEnabled() && mCurrentDisplayMode == DisplayMode.Fullscreen) ? VISIBLE : GONE;
    }

    protected final int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /**********************************
     * WIDGET DISPLAY (show/hide)
     **********************************/

    public final boolean isVisible() {
        return (getVisibility() == VISIBLE);
    }

    /**********************
     * ACTIONS ON PLAYER
     ********************/

    protected final void actionSeekToPosition(int timePositionSec) {
        // Seek and jump each take a position in seconds and pass it straight to the controller.
        mPlayerController.seekTo(timePositionSec);
    }

    protected final void actionJumpTo(int timePositionSec) {
        mPlayerController.jumpTo(timePositionSec);
    }

    protected final void showSubtitlesTrack(String code) {
        mPlayerController.selectSubtitlesTrack(code);
    }

    protected final void actionLaunchNewVideoUrl(String uri, boolean autoStart) {
        mPlayerController.actionLaunchNewVideoUrl(uri, autoStart);
    }

    protected final void actionLaunchNewVideoId(String id, boolean autoStart) {
        mPlayerController.actionLaunchNewVideoId(id, autoStart);
    }

    protected final void actionFreezeUiAutoHide() {
        // Fetches the broadcaster for this widget's player UUID on each call and sends the action
        // with no extras.
        FtvPlayerBroadcaster.getInstance(getContext(), mPlayerUUID).sendCustomBroadcast(
                "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE");
    }

    protected final void actionUnfreezeUiAutoHide() {
        FtvPlayerBroadcaster.getInstance(getContext(), mPlayerUUID).sendCustomBroadcast(
                "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE");
    }

    protected final FtvVideo getCurrentVideo() {
        return mCurrentVideo;
    }

    protected final String getPlayerUUID() {
        return mPlayerUUID;
    }

    /**********************
     * CONTROLLER ACTIONS
     **********************/

    protected final OnClickListener playButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play lifts the auto-hide freeze that the pause button sets, so the freeze follows
            // these two buttons.
            actionUnfreezeUiAutoHide();
            mPlayerController.play();
        }
    };

    protected final OnClickListener pauseButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionFreezeUiAutoHide();
            mPlayerController.pause();
        }
    };

    protected final OnClickListener stopButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.stop();
        }
    };

    protected final OnClickListener nextButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The widget hides first. Nothing in this class shows it again when the next item
            // starts.
            hide();
            mPlayerController.next();
        }
    };

    protected final OnClickListener previousButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
            mPlayerController.previous();
        }
    };

    protected final OnClickListener fullscreenInButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first argument selects fullscreen (true) or inline (false); both fullscreen
            // listeners pass false as the second.
            mPlayerController.setFullScreen(true, false);
        }
    };

    protected final OnClickListener fullscreenOutButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.setFullScreen(false, false);
        }
    };

    protected final OnClickListener rePlayButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.rePlay();
        }
    };

    protected final OnClickListener launchButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the play button, launch starts playback without sending the unfreeze
            // broadcast.
            mPlayerController.play();
        }
    };

    protected final OnClickListener shareSystemButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three share listeners differ only in the share type they pass.
            mPlayerController.share(FtvPlayerController.ShareType.system);
        }
    };
    protected final OnClickListener shareFacebookButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.share(FtvPlayerController.ShareType.facebook);
        }
    };

    protected final OnClickListener shareTwitterButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.share(FtvPlayerController.ShareType.twitter);
        }
    };


    protected final OnClickListener infoButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.info();
        }
    };

    protected final OnClickListener playlistButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerController.playlist();
        }
    };

    /**
     * Null until the first playlist-item-started event is received.
     */
    private FtvVideo mCurrentVideo;

    /**
     * Progress and max are treated as seconds, matching the position and duration arguments of the
     * hooks and seek calls.
     */
    protected final SeekBar.OnSeekBarChangeListener timeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set first, so position broadcasts that arrive during the drag are ignored by the
            // receiver.
            mIsSeeking = true;
            actionFreezeUiAutoHide();
            mPlayerController.startSeeking(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags reach the content hook, with the bar's max as the duration, so a
            // subclass can show the dragged time; programmatic setProgress changes are not passed
            // on.
            if (fromUser) {
                onVideoContentPositionUpdated(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag lets position broadcasts through again; stopSeeking receives the
            // final progress.
            mIsSeeking = false;
            actionUnfreezeUiAutoHide();
            mPlayerController.stopSeeking(seekBar.getProgress());
        }
    };
}
