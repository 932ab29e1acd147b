/*
 * Live stream controls: large and small stop buttons, previous/next playlist buttons, share and
 * info buttons, and an accessibility button that receives detected and selected audio and subtitle
 * tracks. Clicking stop hides the large stop button and then delegates to the inherited stop
 * listener; show() brings both stop buttons back. Buffering replaces the stop buttons with a small
 * animated spinner. Display changes show the central view at Large size and above and the bottom
 * control layout below that size. At Large, the bottom bar is blanked when neither fullscreen
 * buttons nor the accessibility button would show.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;
import fr.telrobex.player.ui.widget.button.AccessibilityButton;

public class PlayLiveWidget extends AnimAbstractWidget {

    public static final DisplaySize DISPLAY_MIN_SIZE = DisplaySize.Medium;
 
    private static final String LOG_TAG = PlayLiveWidget.class.getSimpleName();

    private final ImageButton mStopButton;
    private final ImageButton mStopSmallButton;
    private final Button mNextButton;
    private final Button mPreviousButton;
    private final View mShareButton;
    private final ImageButton mInfoButton;
    private final AccessibilityButton mAccessibilityButton;
    private final View mCentralView;
    private final View mBottomControlView;
    private final ImageView mSpinnerSmallView;
    private final AnimationDrawable mSpinnerAnimation;

    /**
     * Constructor.
     *
     * @param ctx                context
     * @param playerAttributes   custom attributes, if needed
     */
    public PlayLiveWidget(Context ctx, FtvPlayerAttrs playerAttributes) {
        super(ctx, playerAttributes, R.layout.widget_flat_live_controll);

        /*-- Display rules --*/
        setDisplayRules(4317204);

        /*-- Define the minimal bottom bar display size --*/
        setControlBottomBarMinDisplaySize(DisplaySize.ExtraSmall);

        /*-- Enable Show/Hide animation --*/
        setAnimShowHideEnabled(true);

        /*-- List each widget --*/
        mStopButton = (ImageButton) findViewById(R.id.stop_button);
        // The large and small stop buttons share one listener, a field initialised after the super
        // constructor and before this body runs.
        mStopButton.setOnClickListener(mStopButtonOnClickListener);

        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(nextButtonOnClickListener);

        mPreviousButton = (Button) findViewById(R.id.previous_button);
        mPreviousButton.setOnClickListener(previousButtonOnClickListener);

        mShareButton = findViewById(R.id.share_button);
        mShareButton.setOnClickListener(shareSystemButtonOnClickListener);

        mInfoButton = (ImageButton) findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(infoButtonOnClickListener);

        mAccessibilityButton = (AccessibilityButton) findViewById(R.id.accessibility_button);
        // Hands the player controller to the accessibility button; this widget only forwards track
        // events to it and refreshes its visibility.
        mAccessibilityButton.setPlayerController(getPlayerController());

        mCentralView = findViewById(R.id.center_layout);
        mBottomControlView = findViewById(R.id.bottom_bar_control_layout);

        mStopSmallButton = (ImageButton) findViewById(R.id.stop_small_button);
        mStopSmallButton.setOnClickListener(mStopButtonOnClickListener);

        mSpinnerSmallView = (ImageView) findViewById(R.id.loading_small_spinner_view);
        mSpinnerSmallView.setBackgroundResource(R.drawable.flat_spinner_small);
        mSpinnerAnimation = (AnimationDrawable) mSpinnerSmallView.getBackground();

    }

    @Override
    public void show() {
        // The stop buttons are restored before showing, because a stop click hides the large one;
        // without this it would stay hidden the next time the controls appear.
        mStopButton.setVisibility(View.VISIBLE);
        mStopSmallButton.setVisibility(View.VISIBLE);
        super.show();
    }

    @Override
    protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {

        /** Super behaviour **/
        super.onDisplayConfigChanged(displayMode, displaySize);

        /** Update central widget **/
        mCentralView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.VISIBLE : View.GONE);
        /** Update bottom bar, if available **/
        mBottomControlView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.GONE : View.VISIBLE);
        /** Update accessibility button for the new display size **/
        mAccessibilityButton.refreshVisibility(displaySize);

        // Applied after the size rules: a visible top bar is blanked when the attributes report it
        // hidden for this mode, and INVISIBLE keeps its layout space.
        if (getTopBarView().getVisibility() == View.VISIBLE &&
                !getPlayerAttributes().isUiTopBarVisible(false, displayMode)) {
            getTopBarView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPlaylistItemIsStarted(FtvVideo video, boolean isFirst, boolean isLast) {
        // Previous is hidden on the first item and next on the last, so a one-item playlist shows
        // neither.
        mPreviousButton.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        mNextButton.setVisibility(isLast ? View.GONE : View.VISIBLE);
        mShareButton.setVisibility(getPlayerAttributes().shareButtonEnabled ? View.VISIBLE : View.GONE);
        mInfoButton.setVisibility(getPlayerAttributes().infoButtonEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMediaBufferingStart() {
        // The stop buttons are blanked, not removed, while the spinner runs; buffering end sets
        // both to VISIBLE again, whatever their state was before.
        mStopButton.setVisibility(View.INVISIBLE);
        mStopSmallButton.setVisibility(View.INVISIBLE);

        mSpinnerAnimation.start();
        mSpinnerSmallView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMediaBufferingEnd() {
        mStopButton.setVisibility(View.VISIBLE);
        mStopSmallButton.setVisibility(View.VISIBLE);

        mSpinnerAnimation.stop();
        mSpinnerSmallView.setVisibility(View.GONE);
    }


    @Override
    protected void onSubtitlesTrackDetected(String[] subtitles) {
        // Order matters here: the button must learn the tracks and update its visibility before
        // updateBottomBarDisplay runs, because its override reads that visibility.
        mAccessibilityButton.onSubtitlesTrackDetected(subtitles);
        mAccessibilityButton.refreshVisibility(getCurrentDisplaySize());
        updateBottomBarDisplay(getCurrentDisplaySize());
    }

    @Override
    protected void onSubtitlesTrackSelected(String subtitle) {
        mAccessibilityButton.onSubtitlesTrackSelected(subtitle);
    }

    @Override
    protected void onAudioTrackDetected(String[] audioTracks) {
        mAccessibilityButton.onAudioTrackDetected(audioTracks);
        mAccessibilityButton.refreshVisibility(getCurrentDisplaySize());
        updateBottomBarDisplay(getCurrentDisplaySize());
    }

    @Override
    protected void onAudioTrackSelected(String audioTrack) {
        mAccessibilityButton.onAudioTrackSelected(audioTrack);
    }

    @Override
    protected void updateBottomBarDisplay(DisplaySize displaySize) {
        // The base rules run first; this override can only blank the bar further.
        super.updateBottomBarDisplay(displaySize);

        /** hide when large, without fullscreen buttons and without visible accessibility button **/
        if (!getPlayerAttributes().fullscreenInOutEnabled &&
                mAccessibilityButton.getVisibility() != View.VISIBLE &&
                displaySize.isAtLeast(DisplaySize.Large)) {
            // At Large and above the bottom control layout is GONE, so with no fullscreen buttons
            // and a hidden accessibility button the bar is blanked.
            getBottomBarView().setVisibility(View.INVISIBLE);
        }
    }

    /** Stop button on click listener. Hides the stop button while stopping the current video. */
    protected final OnClickListener mStopButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the large stop button is hidden here; show() makes it visible again.
            mStopButton.setVisibility(View.GONE);
            stopButtonOnClickListener.onClick(v);
        }
    };

}
