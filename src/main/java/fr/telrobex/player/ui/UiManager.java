/*
 * Builds the player's overlay UI over a host layout and decides which widgets are visible at each
 * moment. The constructor nests top-bar, bottom-bar and full-zone containers in a size-measuring
 * layout. init then reads the attributes and adds the enabled widgets, and register subscribes to
 * player broadcasts. Each broadcast either updates shared state (player state, video type, display
 * mode) or calls the main-looper UxHandler. The handler applies visibility rules to every widget
 * in mWidgetList and runs a restartable auto-hide timer. Measured height and display-mode changes
 * are pushed to all widgets through onDisplayConfigUpdate.
 */
package fr.telrobex.player.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.ui.widget.AbstractWidget;
import fr.telrobex.player.ui.widget.ErrorWidget;
import fr.telrobex.player.ui.widget.LaunchWidget;
import fr.telrobex.player.ui.widget.LoadingWidget;
import fr.telrobex.player.ui.widget.PlayAdDynamicWidget;
import fr.telrobex.player.ui.widget.PlayAdStaticWidget;
import fr.telrobex.player.ui.widget.PlayLiveWidget;
import fr.telrobex.player.ui.widget.PlayVodWidget;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UiManager implements IFtvUiController {

    /**
     * Used both to create the child layouts and widgets and to reach the application context for
     * broadcasting.
     */
    private final Context mContext;
    /**
     * All widget show and hide work goes through this handler, which is bound to the main looper,
     * so it runs on the UI thread and queued hides can be cancelled or restarted.
     */
    private final UxHandler mUxHandler;

    /**
     * Holds at most one widget per concrete class, because addWidget removes any widget of the
     * same class first. The handler reads this list directly when it applies its visibility rules.
     */
    private final List<AbstractWidget> mWidgetList;

    private FtvPlayerState mCurrentPlayerState;

    /**
     * Stays null until the first media-started or media-playing-started broadcast. While it is
     * null, no branch of the video-type checks in the handler matches.
     */
    private VideoType mCurrentVideoType;
    private DisplayMode mCurrentDisplayMode;
    /**
     * Starts as Large and is replaced as soon as OnMeasureSizeLayout measures a height.
     */
    private DisplaySize mCurrentDisplaySize;
    private FtvPlayerBroadcastReceiver mBroadcastReceiver;
    private View mScreenOverLayout;
    private FtvPlayerAttrs mAttributes;
    private final RelativeLayout mTopBarLayout;
    private final RelativeLayout mFullzoneLayout;
    private final RelativeLayout mBottomBarLayout;

    /**
     * Chosen from broadcast extras. An ad flag beats the live flag, and VOD is the fallback.
     */
    private enum VideoType {
        VOD, LIVE, AD
    }

    /**
     * The layout passed in is the one that show and hide toggle. Widgets can only be added after
     * init, because addWidget reads mAttributes.
     */
    public UiManager(Context context, ViewGroup layout) {
        mContext = context;
        mCurrentDisplaySize = DisplaySize.Large;
        mUxHandler = new UxHandler(this);
        mScreenOverLayout = layout;

        mWidgetList = new ArrayList<>();

        // This child fills the host layout, and its onMeasure reports height changes back through
        // onDisplaySizeUpdate.
        OnMeasureSizeLayout mOnMeasureSizeLayout = new OnMeasureSizeLayout(mContext);
        mOnMeasureSizeLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        layout.addView(mOnMeasureSizeLayout);

        // The top bar is pinned to the top edge and wraps its content height, so it takes only the
        // space its widgets need.
        mTopBarLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams topParam =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mOnMeasureSizeLayout.addView(mTopBarLayout, topParam);

        mBottomBarLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bottomParam =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mOnMeasureSizeLayout.addView(mBottomBarLayout, bottomParam);

        // The full-zone container is added last, so RelativeLayout draws it above both bars.
        mFullzoneLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams fullzoneParam =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mOnMeasureSizeLayout.addView(mFullzoneLayout, fullzoneParam);
    }

    @Override
    public void init(@NotNull FtvPlayerAttrs attributes) {
        mAttributes = attributes;
        // When fullscreen in/out is enabled the player starts inline, otherwise it starts in
        // fullscreen. For example, fullscreenInOutEnabled=false gives DisplayMode.Fullscreen.
        mCurrentDisplayMode = mAttributes.fullscreenInOutEnabled ? DisplayMode.InLine : DisplayMode.Fullscreen;
        // The widget set is built only here, after mAttributes is set, because each widget
        // constructor and addWidget read the attributes.
        addAllDefaultWidgets();
    }

    /**
     * Replaces, attaches and configures one widget. The new widget gets the current display mode
     * and size right away, so it need not wait for the next change.
     */
    public void addWidget(AbstractWidget widget) {
        if (null == widget) return;
        // Remove a widget of the same type
        for (AbstractWidget nextWidget : new ArrayList<>(mWidgetList)) {
            if (nextWidget.getClass().equals(widget.getClass())) {
                removeWidget(nextWidget);
            }
        }
        mWidgetList.add(widget);
        // Bottom bar is checked first, then top bar, then full zone, so a widget that reports
        // several positions goes to the first match. A widget that reports none stays in the list
        // but is attached to no container.
        if (widget.isPositionPlayerBottomBar()) {
            mBottomBarLayout.addView(widget);
        } else if (widget.isPositionPlayerTopBar()) {
            mTopBarLayout.addView(widget);
        } else if (widget.isPositionPlayerFullzone()) {
            mFullzoneLayout.addView(widget);
        }
        widget.setIsFullscreenInOutEnabled(mAttributes.fullscreenInOutEnabled);
        widget.onDisplayConfigUpdate(mCurrentDisplayMode, mCurrentDisplaySize);
    }

    public void removeWidget(AbstractWidget widget) {
        if (null == widget) return;
        // unregister is called only when the widget was actually in the list. Detaching from its
        // parent below happens either way.
        if (mWidgetList.remove(widget)) {
            widget.unregister();
        }
        if (widget.getParent() instanceof ViewGroup) {
            ((ViewGroup) widget.getParent()).removeView(widget);
        }
    }

    /**
     * Only empties the list. Widgets are not unregistered or detached from their containers here.
     */
    public void removeAllWidget() {
        if (null == mWidgetList) return;
        mWidgetList.clear();
    }

    /**
     * Registers every widget, then subscribes to player broadcasts and applies the given display
     * mode. Call this after init, since the receiver needs mAttributes.playerUUID.
     */
    @Override
    public void register(@NotNull DisplayMode mode) {
        for (AbstractWidget nextWidget : mWidgetList) {
            nextWidget.register();
        }

        // The receiver is created once and reused, so later register calls after unregister only
        // re-register the same instance.
        if (null == mBroadcastReceiver) {
            mBroadcastReceiver = new FtvPlayerBroadcastReceiver(mContext.getApplicationContext(), mAttributes.playerUUID) {
                @Override
                public String[] getActionFilter() {
                    return new String[]{
                            "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                            "fr.telrobex.player.ACTION_PLAYER_BUFFERING_START",
                            "fr.telrobex.player.ACTION_PLAYER_BUFFERING_END",
                            "fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED",
                            "fr.telrobex.player.ACTION_MEDIA_STARTED",
                            "fr.telrobex.player.ACTION_MEDIA_IS_PAUSED",
                            "fr.telrobex.player.ACTION_MEDIA_IS_RESUMED",
                            "fr.telrobex.player.ACTION_CONTROL_EVENT",
                            "fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE",
                            "fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE",
                            "fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE"
                    };
                }

                @Override
                public void onPlayerReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {
                        // The state is stored in the field and also passed as the message object,
                        // so the handler uses the value from this very broadcast.
                        mCurrentPlayerState =
                                (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
                        mUxHandler.sendMessage(
                                mUxHandler.obtainMessage(UxHandler.MESS_UPDATE_WIDGET_VISIBILITY_ON_STATE_CHANGE,
                                        mCurrentPlayerState));
                    } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_START".equals(action)) {
                        // For buffering, arg1 carries the phase: 0 means buffering started and
                        // shows buffering widgets, 1 means it ended and hides them.
                        mUxHandler.sendMessage(
                                mUxHandler.obtainMessage(UxHandler.MESS_UPDATE_WIDGET_VISIBILITY_ON_BUFFERING, 0, 0));
                    } else if ("fr.telrobex.player.ACTION_PLAYER_BUFFERING_END".equals(action)) {
                        mUxHandler.sendMessage(
                                mUxHandler.obtainMessage(UxHandler.MESS_UPDATE_WIDGET_VISIBILITY_ON_BUFFERING, 1, 0));
                    } else if ("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED".equals(action)) {
                        onReceiveMediaPlayingStarted(intent);
                        // The call just above has already scheduled a delayed hide. Unfreezing
                        // clears any freeze left from a pause and restarts that delay.
                        mUxHandler.unfreezeAutoHide();
                    } else if ("fr.telrobex.player.ACTION_MEDIA_STARTED".equals(action)) {
                        // Only the ad case is recorded here. A non-ad start keeps the previous
                        // video type until the playing-started broadcast classifies it.
                        boolean isAdVideo = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false);
                        if (isAdVideo) {
                            mCurrentVideoType = VideoType.AD;
                        }
                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED".equals(action)) {
                        // Freezing first removes any pending hide. showUi(false) then shows the
                        // controls without scheduling a new hide, so they stay up while paused.
                        mUxHandler.freezeAutoHide();
                        mUxHandler.showUi(false);
                    } else if ("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED".equals(action)) {
                        // Clears the freeze and schedules a hide, so the controls fade out after
                        // the usual delay once playback resumes.
                        mUxHandler.unfreezeAutoHide();
                    } else if ("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE".equals(action)) {
                        // The forced extra lets the sender reapply a mode even when it equals the
                        // current one.
                        onDisplayModeUdpate(
                                (DisplayMode) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE"),
                                (Boolean) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED")
                        );
                    } else if ("fr.telrobex.player.ACTION_CONTROL_FREEZE_UI_AUTO_HIDE".equals(action)) {
                        mUxHandler.freezeAutoHide();
                    } else if ("fr.telrobex.player.ACTION_CONTROL_UNFREEZE_UI_AUTO_HIDE".equals(action)) {
                        mUxHandler.unfreezeAutoHide();
                    }
                }

                private void onReceiveMediaPlayingStarted(Intent intent) {
                    boolean isAdVideo = intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_AD", false);
                    if (isAdVideo) {
                        mCurrentVideoType = VideoType.AD;
                    } else {
                        if (intent.getBooleanExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", false)) {
                            mCurrentVideoType = VideoType.LIVE;
                        } else {
                            mCurrentVideoType = VideoType.VOD;
                        }
                    }
                    // Notify Widgets that a video started
                    mUxHandler.sendEmptyMessage(UxHandler.MESS_UPDATE_WIDGET_VISIBILITY_ON_MEDIA_PLAYING_STARTED);

                    // Announces that the controls are shown as soon as playback starts, before the
                    // delayed hide below takes effect.
                    FtvPlayerBroadcaster.getInstance(
                            mContext.getApplicationContext(),
                            mAttributes.playerUUID
                    ).sendPlayerUiControllIsShown();

                    // Hide ui
                    mUxHandler.hideUiWithDelay();
                }
            };
        }
        mBroadcastReceiver.register();

        // Not forced, so widgets are updated only when the mode differs from the one set in init
        // or by a previous broadcast.
        onDisplayModeUdpate(mode, false);
    }

    @Override
    public void unregister() {
        // Drops every pending handler message (delayed hides, queued shows and visibility
        // updates), so none of them runs after unregistering.
        mUxHandler.removeCallbacksAndMessages(null);
        for (AbstractWidget nextWidget : mWidgetList) {
            nextWidget.unregister();
        }

        if (null != mBroadcastReceiver) {
            mBroadcastReceiver.unregister();
        }
    }

    /**
     * Screen taps toggle the controls. If any visible widget is of the kind shown on touch, the
     * tap hides the controls; otherwise it shows them and starts the auto-hide timer.
     */
    public void onPlayerOnClick() {
        if (hasWidgetToHideOnScreenTouch()) {
            hidePlayerUiControlls();
        } else {
            showPlayerUiControlls();
        }
    }

    public void showPlayerUiControlls() {
        mUxHandler.showUi(true);
    }

    public void hidePlayerUiControlls() {
        // Does nothing while a short hide block is active (see UxHandler.mIsHideBlocked).
        mUxHandler.hideWidgetConcernedByAutoHide();
    }

    /**
     * Only widgets that are both visible and marked display-on-screen-touch count, so visible
     * loading or error widgets do not make a tap hide the controls.
     */
    public boolean hasWidgetToHideOnScreenTouch() {
        for (AbstractWidget nextWidget : mWidgetList) {
            if (nextWidget.isVisible() && nextWidget.isDisplayOnScreenTouch()) {
                return true;
            }
        }
        return false;
    }

    public void hideAllWidgets() {
        for (AbstractWidget nextWidget : mWidgetList) {
            nextWidget.hide();
        }
    }

    /**
     * Both ad widgets are added under the same flag. Each class is added at most once, because
     * addWidget replaces a widget of the same class.
     */
    private void addAllDefaultWidgets() {
        if (mAttributes.isUiControllBarAdEnabled()) {
           addWidget(new PlayAdDynamicWidget(mContext, mAttributes));
           addWidget(new PlayAdStaticWidget(mContext, mAttributes));
        }
        if (mAttributes.isUiControllBarLiveEnabled()) {
            addWidget(new PlayLiveWidget(mContext, mAttributes));
        }
        if (mAttributes.isUiControllBarVodEnabled()) {
            addWidget(new PlayVodWidget(mContext, mAttributes));
        }
        if (mAttributes.isUiDialogErrorEnabled()) {
            addWidget(new ErrorWidget(mContext, mAttributes));
        }
        if (mAttributes.isUiLaunchScreenEnabled()) {
            addWidget(new LaunchWidget(mContext, mAttributes));
        }
        if (mAttributes.isUiLoadingScreenEnabled()) {
            addWidget(new LoadingWidget(mContext, mAttributes));
        }
    }

    /**
     * Widgets are told the new mode only when it changes or when the change is forced. Entering
     * fullscreen also restarts the 3 s auto-hide timer.
     */
    private void onDisplayModeUdpate(DisplayMode theNewMode, boolean isModeForced) {
        if (theNewMode != mCurrentDisplayMode || isModeForced) {
            if (theNewMode == DisplayMode.Fullscreen) {
                mUxHandler.hideUiWithDelay();
            }

            mCurrentDisplayMode = theNewMode;
            for (AbstractWidget nextWidget : mWidgetList) {
                nextWidget.onDisplayConfigUpdate(mCurrentDisplayMode, mCurrentDisplaySize);
            }
        }
    }

    /**
     * onMeasure can run many times with the same height, and this guard keeps widgets from being
     * reconfigured each time.
     */
    private void onDisplaySizeUpdate(DisplaySize theNewSize) {
        if (theNewSize != mCurrentDisplaySize) {
            mCurrentDisplaySize = theNewSize;
            for (AbstractWidget nextWidget : mWidgetList) {
                nextWidget.onDisplayConfigUpdate(mCurrentDisplayMode, mCurrentDisplaySize);
            }
        }
    }

    private static class UxHandler extends Handler {
        /**
         * The what codes are separate ints that handleMessage switches on. removeMessages and
         * removeCallbacksAndMessages work on these same codes.
         */
        private static final int MESS_SHOW_WIDGETS = 1;
        private static final int MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE = 2;
        private static final int MESS_STOP_BLOCK_HIDE_UI = 4;
        private static final int MESS_UPDATE_WIDGET_VISIBILITY_ON_STATE_CHANGE = 256;
        private static final int MESS_UPDATE_WIDGET_VISIBILITY_ON_MEDIA_PLAYING_STARTED = 512;
        private static final int MESS_UPDATE_WIDGET_VISIBILITY_ON_BUFFERING = 768;

        private static final int BLOCK_HIDE_DELAY_MS = 1000;
        private static final int UI_CONTROLS_FADE_OUT_DELAY_MS = 3000;

        /**
         * While this is set, showUi(true) schedules no hide. freezeAutoHide also cancels any hide
         * already pending.
         */
        private boolean mIsUiAutoHideFreezed = false;
        /**
         * While this is set, hideWidgetConcernedByAutoHide is ignored. The MESS_STOP_BLOCK_HIDE_UI
         * message sent 1000 ms after blocking clears it.
         */
        private boolean mIsHideBlocked = false;
        private final UiManager mWidgetManager;

        UxHandler(UiManager theWidgetManager) {
            super(Looper.getMainLooper());
            mWidgetManager = theWidgetManager;
        }

        public void blockHideUiForShortTime() {
            mIsHideBlocked = true;
            sendEmptyMessageDelayed(MESS_STOP_BLOCK_HIDE_UI,
                    BLOCK_HIDE_DELAY_MS); // Hiding widgets is allowed again after 1s
        }

        void showUi(boolean theAutoHideUi) {
            // A hide that is already queued is cancelled first, so it cannot undo this show.
            removeMessages(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE);
            sendEmptyMessage(MESS_SHOW_WIDGETS);
            if (theAutoHideUi && !mIsUiAutoHideFreezed) {
                hideUiWithDelay();
            }
        }

        void freezeAutoHide() {
            mIsUiAutoHideFreezed = true;
            removeMessages(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE);
        }

        void unfreezeAutoHide() {
            mIsUiAutoHideFreezed = false;
            hideUiWithDelay();
        }

        /**
         * Restarts the countdown rather than adding a second hide. For example, calls at t=0 s and
         * t=2 s give a single hide at t=5 s.
         */
        void hideUiWithDelay() {
            removeMessages(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE);
            sendEmptyMessageDelayed(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE,
                    UI_CONTROLS_FADE_OUT_DELAY_MS);
        }

        /**
         * Hides right away through the queue and cancels any delayed hide, so the hide does not
         * run twice.
         */
        void hideWidgetConcernedByAutoHide() {
            if (!mIsHideBlocked) {
                removeMessages(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE);
                sendEmptyMessage(MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE);
            }
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESS_STOP_BLOCK_HIDE_UI:
                    mIsHideBlocked = false;
                    break;
                case MESS_SHOW_WIDGETS:
                    // A hidden widget shown on touch is made visible only when it is flagged for
                    // the current video type. Before any media has started, the type is null and
                    // nothing is shown.
                    for (AbstractWidget currentWidget : mWidgetManager.mWidgetList) {
                        if (!currentWidget.isVisible() && currentWidget.isDisplayOnScreenTouch()) {
                            if ((mWidgetManager.mCurrentVideoType == VideoType.AD &&
                                    currentWidget.isShowOnVideoAd()) ||
                                    (mWidgetManager.mCurrentVideoType == VideoType.VOD &&
                                            currentWidget.isShowOnVideoVod())
                                    || (mWidgetManager.mCurrentVideoType == VideoType.LIVE &&
                                    currentWidget.isShowOnVideoLive())) {
                                currentWidget.show();
                            }
                        }
                    }

                    // The "shown" broadcast is sent on every show request, even when no widget
                    // changed.
                    FtvPlayerBroadcaster.getInstance(
                            mWidgetManager.mContext.getApplicationContext(),
                            mWidgetManager.mAttributes.playerUUID
                    ).sendPlayerUiControllIsShown();
                    break;
                case MESS_HIDE_WIDGETS_CONCERNED_BY_AUTO_HIDE:
                    for (AbstractWidget currentWidget : mWidgetManager.mWidgetList) {
                        // A widget hides if it auto-hides in every mode or only in the current
                        // mode. For example, in InLine mode a widget with only
                        // isDisplayAutoHideFullscreen stays visible.
                        if (currentWidget.isVisible() && (
                                currentWidget.isDisplayAutoHide() ||
                                        (mWidgetManager.mCurrentDisplayMode == DisplayMode.Fullscreen
                                                && currentWidget.isDisplayAutoHideFullscreen()) ||
                                        (mWidgetManager.mCurrentDisplayMode == DisplayMode.InLine &&
                                                currentWidget.isDisplayAutoHideInline()))) {
                            currentWidget.hide();
                        }
                    }

                    FtvPlayerBroadcaster.getInstance(
                            mWidgetManager.mContext.getApplicationContext(),
                            mWidgetManager.mAttributes.playerUUID
                    ).sendPlayerUiControllIsHidden();
                    break;
                case MESS_UPDATE_WIDGET_VISIBILITY_ON_STATE_CHANGE:
                    // Every widget is either shown or hidden here. A widget is shown when any of
                    // its flags matches the new state, for example a loading state with
                    // isShowOnLoading, and all others are hidden.
                    FtvPlayerState playerState = (FtvPlayerState) message.obj;
                    for (AbstractWidget nextWidget : mWidgetManager.mWidgetList) {
                        if ((playerState.isLoading() && nextWidget.isShowOnLoading())
                                || (playerState.isReady() && nextWidget.isShowOnReady())
                                || (playerState.isError() && nextWidget.isShowOnError())
                                || (playerState.isStopped() && nextWidget.isShowOnStopped())
                                || (playerState.isPrelaunching() && nextWidget.isShowOnPrelaunch())) {
                            nextWidget.show();
                        } else {
                            nextWidget.hide();
                        }
                    }
                    break;
                case MESS_UPDATE_WIDGET_VISIBILITY_ON_MEDIA_PLAYING_STARTED:
                    for (AbstractWidget currentWidget : mWidgetManager.mWidgetList) {
                        // Only widgets flagged both show-on-playing and display-on-video-start are
                        // touched. Each one is shown if it matches the current video type and
                        // hidden otherwise, and all other widgets keep their visibility.
                        if (currentWidget.isShowOnPlaying() && currentWidget.isDisplayOnVideoStart()) {
                            if ((mWidgetManager.mCurrentVideoType == VideoType.AD &&
                                    currentWidget.isShowOnVideoAd()) ||
                                    (mWidgetManager.mCurrentVideoType == VideoType.VOD &&
                                            currentWidget.isShowOnVideoVod()) ||
                                    (mWidgetManager.mCurrentVideoType == VideoType.LIVE &&
                                            currentWidget.isShowOnVideoLive())) {
                                currentWidget.show();
                            } else {
                                currentWidget.hide();
                            }
                        }
                    }
                    break;
                case MESS_UPDATE_WIDGET_VISIBILITY_ON_BUFFERING:
                    for (AbstractWidget nextWidget : mWidgetManager.mWidgetList) {
                        if (nextWidget.isShowOnBuffering()) {
                            // arg1 values other than 0 and 1 leave buffering widgets unchanged.
                            switch (message.arg1) {
                                case 0:
                                    nextWidget.show();
                                    break;
                                case 1:
                                    nextWidget.hide();
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * This is an inner class rather than a static one, so it can call
     * UiManager.onDisplaySizeUpdate from its own measure pass.
     */
    private class OnMeasureSizeLayout extends RelativeLayout {
        private static final int INDEX_EXTRA_SMALL = 0;
        private static final int INDEX_SMALL = 1;
        private static final int INDEX_MEDIUM = 2;
        private static final int INDEX_LARGE = 3;
        private static final int INDEX_EXTRA_LARGE = 4;

        /**
         * Indexed by the INDEX_ constants. The cascade in onMeasure relies on these heights
         * increasing from index 0 to 4.
         */
        private final int[] mPlayerDisplaySizePx;

        OnMeasureSizeLayout(Context theContext) {
            super(theContext);

            // Maximum heights of each display size
            mPlayerDisplaySizePx = new int[]{
                    getResources()
                            .getDimensionPixelSize(R.dimen.flat_ftv_display_max_height_extra_small),
                    getResources()
                            .getDimensionPixelSize(R.dimen.flat_ftv_display_max_height_small),
                    getResources()
                            .getDimensionPixelSize(R.dimen.flat_ftv_display_max_height_medium),
                    getResources().getDimensionPixelSize(R.dimen.flat_ftv_display_max_height_large),
                    getResources()
                            .getDimensionPixelSize(R.dimen.flat_ftv_display_max_height_extra_large)
            };
        }

        @Override
        protected void onMeasure(int theWidthMeasureSpec, int theHeightMeasureSpec) {
            super.onMeasure(theWidthMeasureSpec, theHeightMeasureSpec);

            // Uses the height the parent offers in the spec, not the measured height. Each
            // threshold is an exclusive upper bound, so a height equal to the small threshold
            // falls through to Medium when it is below the medium threshold.
            final int height = MeasureSpec.getSize(theHeightMeasureSpec);
            if (height < mPlayerDisplaySizePx[INDEX_EXTRA_SMALL]) {
                onDisplaySizeUpdate(DisplaySize.ExtraSmall);
            } else if (height < mPlayerDisplaySizePx[INDEX_SMALL]) {
                onDisplaySizeUpdate(DisplaySize.Small);
            } else if (height < mPlayerDisplaySizePx[INDEX_MEDIUM]) {
                onDisplaySizeUpdate(DisplaySize.Medium);
            } else if (height < mPlayerDisplaySizePx[INDEX_LARGE]) {
                onDisplaySizeUpdate(DisplaySize.Large);
            } else if (height < mPlayerDisplaySizePx[INDEX_EXTRA_LARGE]) {
                onDisplaySizeUpdate(DisplaySize.ExtraLarge);
            } else {
                // Any height at or above the extra-large threshold becomes ExtraExtraLarge, so
                // there are six sizes for five thresholds.
                onDisplaySizeUpdate(DisplaySize.ExtraExtraLarge);
            }
        }
    }

    @Override
    public void show() {
        mScreenOverLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE also removes the overlay from layout, not only from drawing; the widgets inside
        // keep their own visibility.
        mScreenOverLayout.setVisibility(View.GONE);
    }
}
