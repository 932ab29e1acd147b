/*
 * Drives the on-demand video control overlay: play/pause, previous/next, share, info, playlist and
 * accessibility buttons, a time seek bar with elapsed and total labels, and a small buffering
 * spinner. Player events arrive through the overridden callbacks, which switch button visibility
 * and store the latest position, while display-size changes decide which layout blocks are shown.
 * Button visibilities are mirrored into each button's view tag so that the end of buffering can
 * put back the state saved when buffering began, or the state set by a later play or pause event.
 * The current and total seconds are cached in fields and only drawn onto the views while the
 * widget is visible, or when it is shown again.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.ui.spritesheet.SpriteSheetView;
import fr.telrobex.player.ui.widget.button.AccessibilityButton;
import fr.telrobex.player.util.TimeUtil;

/**
 * Builds its views from the flat VOD layout in the constructor, so every view field is final and
 * non-null after construction as long as the layout holds each id.
 */
public class PlayVodWidget extends AnimAbstractWidget {

    private static final String LOG_TAG = "PlayVodWidget";

    // UX views
    private final ImageButton mPlayButton;
    private final ImageButton mPauseButton;
    private final Button mNextButton;
    private final Button mPreviousButton;
    private final ImageButton mShareButton;
    private final ImageButton mInfoButton;
    private final ImageButton mPlaylistButton;
    private final TextView mCurrentTimeTextView;
    private final TextView mTotalTimeTextView;
    private final SeekBar mTimeSeekBar;
    private final View mSeekBarView;
    private final View mCentralView;
    private final View mBottomControlView;
    private final ImageButton mPlaySmallButton;
    private final ImageButton mPauseSmallButton;
    private final ImageView mSpinnerSmallView;
    private final AnimationDrawable mSpinnerAnimation;

    private final AccessibilityButton mAccessibilityButton;

    /**
     * Read once from the global player configuration in the constructor, so the thumbnail preview
     * is either used for the widget's whole life or never touched.
     */
    private final boolean mSpriteSheetEnabled;
    private final SpriteSheetView mSpriteSheetView;

    /**
     * Forwards every seek bar event to the inherited listener first, then shows, moves or hides
     * the sprite-sheet preview when thumbnails are enabled.
     */
    private final SeekBar.OnSeekBarChangeListener mTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            PlayVodWidget.this.timeSeekBarChangeListener.onStartTrackingTouch(seekBar);
            // The preview is shown only while the user drags the thumb and hidden again in
            // onStopTrackingTouch.
            if (mSpriteSheetEnabled) {
                mSpriteSheetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PlayVodWidget.this.timeSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            // Progress changes made by updateVideoPositionUx come with fromUser false, so periodic
            // position updates do not move the preview; only drags do.
            if (mSpriteSheetEnabled && fromUser) {
                // Progress and max are both in seconds, because updateVideoPositionUx sets max to
                // the total and progress to the current second.
                mSpriteSheetView.onUpdatePosition(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PlayVodWidget.this.timeSeekBarChangeListener.onStopTrackingTouch(seekBar);
            if (mSpriteSheetEnabled) {
                mSpriteSheetView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Last position reported by the player, kept even while hidden so show() can redraw it at
     * once.
     */
    private int mCurrentSec;
    private int mTotalSec;

    private boolean mIsBuffering = false;

    /**
     * When true the current-time label shows the time left, prefixed with a minus sign, instead of
     * the elapsed time.
     */
    private boolean mTimeCountDownDisplay;
    private final View.OnClickListener mTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            mTimeCountDownDisplay = !mTimeCountDownDisplay;
            // The tags are only set by updateVideoPositionUx, so before the first redraw a tap
            // just flips the mode and nothing is redrawn.
            if (mCurrentTimeTextView.getTag() != null && mTotalTimeTextView.getTag() != null) {
                // Goes through the position callback so the new mode is applied only if the widget
                // is visible.
                onVideoContentPositionUpdated((Integer) mCurrentTimeTextView.getTag(), (Integer) mTotalTimeTextView.getTag());
            }
        }
    };

    public PlayVodWidget(final Context aContext, final FtvPlayerAttrs ftvPlayerAttributes) {
        super(aContext, ftvPlayerAttributes, R.layout.widget_flat_vod_controll);

        // Default display rules
        setDisplayRules(4317202);

        setAnimShowHideEnabled(true);

        // Keeps the bottom control bar allowed down to the extra small display size.
        setControlBottomBarMinDisplaySize(DisplaySize.ExtraSmall);

        mPlayButton = (ImageButton) findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(playButtonOnClickListener);

        mPauseButton = (ImageButton) findViewById(R.id.pause_button);
        mPauseButton.setOnClickListener(pauseButtonOnClickListener);

        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(nextButtonOnClickListener);

        mPreviousButton = (Button) findViewById(R.id.previous_button);
        mPreviousButton.setOnClickListener(previousButtonOnClickListener);

        mShareButton = (ImageButton) findViewById(R.id.share_button);
        mShareButton.setOnClickListener(shareSystemButtonOnClickListener);

        mInfoButton = (ImageButton) findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(infoButtonOnClickListener);

        mPlaylistButton = (ImageButton) findViewById(R.id.playlist_button);
        mPlaylistButton.setOnClickListener(playlistButtonOnClickListener);

        mCurrentTimeTextView = (TextView) findViewById(R.id.current_time_textview);
        mCurrentTimeTextView.setOnClickListener(mTimeOnClickListener);
        mTimeCountDownDisplay = false; // Default Display Current Time

        mTotalTimeTextView = (TextView) findViewById(R.id.total_time_textview);

        mTimeSeekBar = (SeekBar) findViewById(R.id.time_seekbar);
        mTimeSeekBar.setOnSeekBarChangeListener(mTimeSeekBarChangeListener);

        mSeekBarView = findViewById(R.id.seekbar_layout);
        mCentralView = findViewById(R.id.center_layout);
        mBottomControlView = findViewById(R.id.bottom_bar_control_layout);

        mPlaySmallButton = (ImageButton) findViewById(R.id.play_small_button);
        // The small play and pause buttons share the listeners of the large ones, so both sizes
        // trigger the same actions.
        mPlaySmallButton.setOnClickListener(playButtonOnClickListener);
        mPauseSmallButton = (ImageButton) findViewById(R.id.pause_small_button);
        mPauseSmallButton.setOnClickListener(pauseButtonOnClickListener);

        mSpinnerSmallView = (ImageView) findViewById(R.id.loading_small_spinner_view);
        // The spinner drawable is set as the background so that getBackground returns it as the
        // AnimationDrawable used to start and stop the spin.
        mSpinnerSmallView.setBackgroundResource(R.drawable.flat_spinner_small);
        mSpinnerAnimation = (AnimationDrawable) mSpinnerSmallView.getBackground();

        mAccessibilityButton = (AccessibilityButton) findViewById(R.id.accessibility_button);
        // Hands the widget's player controller to the accessibility button.
        mAccessibilityButton.setPlayerController(getPlayerController());

        mSpriteSheetEnabled = FtvPlayerConfiguration.getInstance().isThumbnailsEnabled();
        mSpriteSheetView = (SpriteSheetView) findViewById(R.id.sprite_sheet_view);
    }

    /**
     * Stops the animation as well as hiding the view, so the spin does not keep running while
     * hidden; called on play, pause, buffering end and unregister.
     */
    private void hideSpinner() {
        mSpinnerAnimation.stop();
        mSpinnerSmallView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // Redraws the cached position before showing, because position updates received while
        // hidden only updated the fields.
        updateVideoPositionUx(mCurrentSec, mTotalSec);
        super.show();
    }

    /* ***********************************************************************************************
     * AbstractWidget methods
     */

    @Override
    protected void onMediaIsPlayed() {
        // A play event also ends any visible buffering state, even if no buffering-end callback
        // came.
        hideSpinner();

        mPlayButton.setVisibility(View.INVISIBLE);
        mPlaySmallButton.setVisibility(View.INVISIBLE);
        mPauseButton.setVisibility(View.VISIBLE);
        mPauseSmallButton.setVisibility(View.VISIBLE);

        // Keep the visibility restored when buffering ends in sync
        mPlayButton.setTag(View.INVISIBLE);
        // If buffering is still running, the tags now hold the playing state, which
        // onMediaBufferingEnd applies when it ends.
        mPlaySmallButton.setTag(View.INVISIBLE);
        mPauseButton.setTag(View.VISIBLE);
        mPauseSmallButton.setTag(View.VISIBLE);
    }

    @Override
    protected void onMediaIsPaused() {
        // A pause event likewise hides the spinner and takes over from any buffering state.
        hideSpinner();

        mPlayButton.setVisibility(View.VISIBLE);
        mPlaySmallButton.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
        mPauseSmallButton.setVisibility(View.INVISIBLE);

        // Keep the visibility restored when buffering ends in sync
        mPlayButton.setTag(View.VISIBLE);
        // Stores the paused state as the one to restore after buffering.
        mPlaySmallButton.setTag(View.VISIBLE);
        mPauseButton.setTag(View.INVISIBLE);
        mPauseSmallButton.setTag(View.INVISIBLE);
    }

    @Override
    protected void onDisplayConfigChanged(final DisplayMode displayMode, final DisplaySize displaySize) {
        super.onDisplayConfigChanged(displayMode, displaySize);

        // Elapsed time shows from Small upward, total time only from ExtraLarge, and the central
        // area and seek bar from Large.
        mCurrentTimeTextView.setVisibility(displaySize.isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);
        mTotalTimeTextView.setVisibility(displaySize.isAtLeast(DisplaySize.ExtraLarge) ? View.VISIBLE : View.GONE);
        mCentralView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.VISIBLE : View.GONE);
        mSeekBarView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.VISIBLE : View.GONE);
        // The bottom control bar is the opposite of the seek bar: visible only below Large, so
        // exactly one of the two rows is shown.
        mBottomControlView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.GONE : View.VISIBLE);

        findViewById(R.id.bottom_left_empty_margin).setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.VISIBLE : View.GONE);
        // Only ever hides the top bar here, using INVISIBLE so it keeps its space; it is never
        // made visible by this method.
        if (getTopBarView().getVisibility() == View.VISIBLE && !getPlayerAttributes().isUiTopBarVisible(false, displayMode)) {
            getTopBarView().setVisibility(View.INVISIBLE);
        }

        if (mSpriteSheetEnabled) {
            // The preview uses the normal size from ExtraLarge upward and the small size
            // otherwise.
            mSpriteSheetView.setSize(displaySize.isAtLeast(DisplaySize.ExtraLarge) ? SpriteSheetView.Size.Normal : SpriteSheetView.Size.Small);
        }

        // The seek bar thumb drawable and its offset are swapped together so the thumb stays
        // aligned with the track at both sizes.
        if (displaySize.isAtLeast(DisplaySize.ExtraLarge)) {
            mTimeSeekBar.setThumb(getResources().getDrawable(R.drawable.flat_seekbar_thumb_48));
            mTimeSeekBar.setThumbOffset(getResources().getDimensionPixelOffset(R.dimen.flat_ftv_seekbar_thumb_offset_48));
        } else {
            mTimeSeekBar.setThumb(getResources().getDrawable(R.drawable.flat_seekbar_thumb_36));
            mTimeSeekBar.setThumbOffset(getResources().getDimensionPixelOffset(R.dimen.flat_ftv_seekbar_thumb_offset_36));
        }

        // Lets the accessibility button decide its own visibility for the new size.
        mAccessibilityButton.refreshVisibility(displaySize);
    }

    @Override
    protected void onPlaylistItemIsStarted(final FtvVideo aPlayedVideo, final boolean isFirstItem, final boolean isLastItem) {
        // Share, playlist and info buttons follow the player attributes again for each new
        // playlist item.
        mShareButton.setVisibility(getPlayerAttributes().shareButtonEnabled ? View.VISIBLE : View.GONE);
        mPlaylistButton.setVisibility(getPlayerAttributes().playlistButtonEnabled ? View.VISIBLE : View.GONE);
        mInfoButton.setVisibility(getPlayerAttributes().infoButtonEnabled ? View.VISIBLE : View.GONE);

        // Previous is hidden on the first item and next on the last; a single-item playlist hides
        // both.
        mPreviousButton.setVisibility(isFirstItem ? View.GONE : View.VISIBLE);
        mNextButton.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onVideoContentPositionUpdated(final int aCurrentSec, final int aTotalSec) {
        // The cache is always updated, but the views are redrawn only while visible.
        mCurrentSec = aCurrentSec;
        mTotalSec = aTotalSec;
        if (isVisible()) {
            updateVideoPositionUx(mCurrentSec, mTotalSec);
        }
    }

    @Override
    protected void onMediaBufferingStart() {
        // Remember the current visibilities to restore them when buffering ends.
        mIsBuffering = true;
        // Remember the current visibilities to restore them when buffering ends
        mPlayButton.setTag(mPlayButton.getVisibility());
        mPauseButton.setTag(mPauseButton.getVisibility());
        mPlaySmallButton.setTag(mPlaySmallButton.getVisibility());
        mPauseSmallButton.setTag(mPauseSmallButton.getVisibility());


        // All four play and pause buttons are hidden while buffering so that only the spinner
        // shows.
        mPlayButton.setVisibility(View.INVISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
        mPlaySmallButton.setVisibility(View.INVISIBLE);
        mPauseSmallButton.setVisibility(View.INVISIBLE);

        mSpinnerAnimation.start();
        mSpinnerSmallView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMediaBufferingEnd() {
        // Tags are checked for null because buffering can end before any start, play or pause
        // event has stored a tag.
        mIsBuffering = false;

        hideSpinner();
        // Restore the visibilities remembered when buffering started
        if (mPlayButton.getTag() != null) {
            // Restores the saved visibility, for example VISIBLE for the pause button if the media
            // was playing when buffering began.
            mPlayButton.setVisibility((Integer) mPlayButton.getTag());
        }
        if (mPauseButton.getTag() != null) {
            mPauseButton.setVisibility((Integer) mPauseButton.getTag());
        }
        if (mPlaySmallButton.getTag() != null) {
            mPlaySmallButton.setVisibility((Integer) mPlaySmallButton.getTag());
        }
        if (mPauseSmallButton.getTag() != null) {
            mPauseSmallButton.setVisibility((Integer) mPauseSmallButton.getTag());
        }
    }

    @Override
    protected void onSubtitlesTrackDetected(final String[] aSubtitlesTrackList) {
        // After new subtitle or audio tracks, the button's visibility is refreshed for the current
        // display size since it may now have choices to offer.
        mAccessibilityButton.onSubtitlesTrackDetected(aSubtitlesTrackList);
        mAccessibilityButton.refreshVisibility(getCurrentDisplaySize());
    }

    @Override
    protected void onSubtitlesTrackSelected(final String aSubtitlesTrackName) {
        // Passes the selected subtitle track on to the accessibility button; no other view
        // changes.
        mAccessibilityButton.onSubtitlesTrackSelected(aSubtitlesTrackName);
    }

    @Override
    protected void onAudioTrackDetected(final String[] availableAudioTracks) {
        mAccessibilityButton.onAudioTrackDetected(availableAudioTracks);
        mAccessibilityButton.refreshVisibility(getCurrentDisplaySize());
    }

    @Override
    protected void onAudioTrackSelected(final String selectedAudioTrack) {
        mAccessibilityButton.onAudioTrackSelected(selectedAudioTrack);
    }

    @Override
    protected void onSpriteSheetListUpdated(final String[] aSpriteSheetUrlArray) {
        // Sprite-sheet URLs are dropped when thumbnails are disabled, so the preview view is never
        // fed.
        if (mSpriteSheetEnabled) {
            mSpriteSheetView.onUpdadeSpriteSheetUrls(aSpriteSheetUrlArray);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // Stops the spinner animation after the base class has unregistered.
        hideSpinner();
    }

    /* ***********************************************************************************************
     * Private methods
     */

    private void updateVideoPositionUx(final int aCurrentSec, final int aTotalSec) {
        // With countdown on, a current of 150 and a total of 600 gives "-" followed by the
        // formatted 450; otherwise the formatted 150 is shown.
        mCurrentTimeTextView.setText((mTimeCountDownDisplay ? "-" : "") + TimeUtil.formatTime(mTimeCountDownDisplay ? aTotalSec - aCurrentSec : aCurrentSec));
        // The raw seconds are stored in the tags so a tap on the time label can redraw without the
        // cached fields.
        mCurrentTimeTextView.setTag(aCurrentSec);
        mTotalTimeTextView.setText(TimeUtil.formatTime(aTotalSec));
        mTotalTimeTextView.setTag(aTotalSec);
        // Max is set before progress so the new position is not clamped against the previous
        // total.
        mTimeSeekBar.setMax(aTotalSec);
        mTimeSeekBar.setProgress(aCurrentSec);
    }

}
