/*
 * Fixed ad overlay controls: a countdown of the remaining ad seconds in the top and bottom text
 * views, play/pause buttons in the bottom bar, fullscreen in/out buttons, and two more-info
 * buttons that pass the ad's click-through URL to the player controller. Play/pause and buffering
 * events use a tag scheme: buffering blanks the buttons, saves their visibilities in tags and
 * shows a small animated spinner, and buffering end restores the buttons. Display changes choose
 * which bottom bar parts and which icon size show for the current size. The URL event decides
 * whether the more-info buttons appear at all.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;

import java.util.concurrent.TimeUnit;

public class PlayAdStaticWidget extends AnimAbstractWidget {

    private final TextView mTopTextView;
    private final TextView mBottomTextView;
    private final ImageButton mFullscreenInButton;
    private final ImageButton mFullscreenOutButton;
    private final ImageButton mMoreInfosButton;
    private final ImageButton mMoreInfosBottomButton;
    private final ImageButton mBottomPlayButton;
    private final ImageButton mBottomPauseButton;
    private final ImageView mSpinnerSmallView;
    private final AnimationDrawable mSpinnerAnimation;

    /**
     * Set only between buffering start and end; while it is true, play and pause events record the
     * wanted visibility in the tags without changing the buttons.
     */
    private boolean mIsBuffering = false;

    /**
     * Constructor.
     *
     * @param ctx              context
     * @param playerAttributes custom attributes, if needed
     */
    public PlayAdStaticWidget(Context ctx, FtvPlayerAttrs playerAttributes) {
        super(ctx, playerAttributes, R.layout.widget_flat_ad_static_controll);

        /*-- Display rules --*/
        setDisplayRules(4259857);

        /*-- Enable Show/Hide animation --*/
        setAnimShowHideEnabled(true);

        /*-- List each widget --*/
        mBottomPlayButton = (ImageButton) findViewById(R.id.bottom_play_button);
        mBottomPlayButton.setOnClickListener(playButtonOnClickListener);

        mBottomPauseButton = (ImageButton) findViewById(R.id.bottom_pause_button);
        mBottomPauseButton.setOnClickListener(pauseButtonOnClickListener);

        mFullscreenInButton = (ImageButton) findViewById(R.id.fullscreen_in_button);
        mFullscreenInButton.setOnClickListener(fullscreenInButtonOnClickListener);

        mFullscreenOutButton = (ImageButton) findViewById(R.id.fullscreen_out_button);
        mFullscreenOutButton.setOnClickListener(fullscreenOutButtonOnClickListener);

        mTopTextView = (TextView) findViewById(R.id.top_bar_textview);
        mBottomTextView = (TextView) findViewById(R.id.bottom_bar_textview);

        mMoreInfosButton = (ImageButton) findViewById(R.id.ad_more_infos_button);
        // The listener field is initialised after the super constructor returns and before this
        // body runs, so it is non-null here; both more-info buttons share it.
        mMoreInfosButton.setOnClickListener(mMoreInfosButtonOnClickListener);

        mMoreInfosBottomButton = (ImageButton) findViewById(R.id.ad_more_infos_bottom_button);
        mMoreInfosBottomButton.setOnClickListener(mMoreInfosButtonOnClickListener);

        mSpinnerSmallView = (ImageView) findViewById(R.id.loading_small_spinner_view);
        // The animation drawable comes from the background set just before; only the buffering
        // callbacks start and stop it.
        mSpinnerSmallView.setBackgroundResource(R.drawable.flat_spinner_small);
        mSpinnerAnimation = (AnimationDrawable) mSpinnerSmallView.getBackground();

    }

    @Override
    protected void onMediaIsPlayed() {
        if (!mIsBuffering) {
            mBottomPlayButton.setVisibility(View.GONE);
            mBottomPauseButton.setVisibility(View.VISIBLE);
        }
        // Tags are updated even while buffering, so the latest play or pause state is the one
        // restored when buffering ends.
        mBottomPlayButton.setTag(View.GONE);
        mBottomPauseButton.setTag(View.VISIBLE);
    }

    @Override
    protected void onMediaIsPaused() {
        if (!mIsBuffering) {
            mBottomPlayButton.setVisibility(View.VISIBLE);
            mBottomPauseButton.setVisibility(View.GONE);
        }
        mBottomPlayButton.setTag(View.VISIBLE);
        mBottomPauseButton.setTag(View.GONE);
    }

    @Override
    protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {

        /** Super behaviour **/
        super.onDisplayConfigChanged(displayMode, displaySize);

        /** Update bottom bar **/
        getBottomBarView().setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.GONE : View.VISIBLE);

        /** Update info button **/
        mMoreInfosBottomButton.setImageResource(displaySize.isAtLeast(DisplaySize.Medium)
                ? R.drawable.ic_flat_ad_more : R.drawable.ic_flat_ad_more_small);

        /** Update display : text + info button **/
        findViewById(R.id.bottom_bar_middle_layout).setVisibility(displaySize.isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);

        /** Update display : close buttons + full screen buttons**/
        findViewById(R.id.bottom_bar_left_layout).setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.GONE : View.VISIBLE);

        // This runs after the size-based settings above, so it overrides them. If the top bar is
        // showing but the attributes report it hidden for this mode, the top bar is blanked and
        // the bottom bar is forced visible, even at Large size, where it was just set GONE.
        if (getTopBarView().getVisibility() == View.VISIBLE &&
                !getPlayerAttributes().isUiTopBarVisible(true, displayMode)) {
            getTopBarView().setVisibility(View.INVISIBLE);
            getBottomBarView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVideoAdPositionUpdated(int position, int duration, int remaining) {
        // A remaining time of zero or less leaves both texts as they were.
        if (remaining > 0) {
            // ExtraLarge and above use the full countdown wording and smaller sizes the shorter
            // plural; remaining serves as both the plural quantity and the format argument.
            int id = getCurrentDisplaySize().isAtLeast(DisplaySize.ExtraLarge) ?
                    R.plurals.player_ad_countdown : R.plurals.player_ad_countdown_shorter;
            String text = getResources().getQuantityString(id, remaining, remaining);
            mTopTextView.setText(text);

            if (getCurrentDisplaySize().isAtLeast(DisplaySize.Large)) {
                mBottomTextView.setText(text);
            } else {
                // Below Large the bottom bar shows minutes and seconds. For example, remaining 75
                // gives toMinutes 1 and 75 % 60 = 15, so "1:15"; 9 gives "0:09".
                mBottomTextView.setText(String.format("%d:%02d",
                        TimeUnit.SECONDS.toMinutes(remaining),
                        remaining % 60));
            }
        }
    }

    @Override
    protected void onMediaAdClickThroughUrlChanged(String adInfoUrl) {
        // Both buttons are hidden first, so a null or empty URL leaves them hidden; a non-empty
        // URL is stored in each tag for the click listener.
        mMoreInfosButton.setVisibility(View.GONE);
        mMoreInfosBottomButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(adInfoUrl)) {
            mMoreInfosButton.setTag(adInfoUrl);
            mMoreInfosBottomButton.setTag(adInfoUrl);
            mMoreInfosButton.setVisibility(View.VISIBLE);
            mMoreInfosBottomButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMediaBufferingStart() {
        mIsBuffering = true;
        // Saves the visibilities to restore later, then blanks both buttons; INVISIBLE keeps their
        // layout space while the spinner shows.
        mBottomPlayButton.setTag(mBottomPlayButton.getVisibility());
        mBottomPauseButton.setTag(mBottomPauseButton.getVisibility());
        mBottomPlayButton.setVisibility(View.INVISIBLE);
        mBottomPauseButton.setVisibility(View.INVISIBLE);

        mSpinnerAnimation.start();
        mSpinnerSmallView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMediaBufferingEnd() {
        mIsBuffering = false;
        mSpinnerAnimation.stop();
        mSpinnerSmallView.setVisibility(View.GONE);

        // A null tag means nothing has set it yet, so the button keeps its current visibility.
        if (mBottomPlayButton.getTag() != null) {
            mBottomPlayButton.setVisibility((Integer) mBottomPlayButton.getTag());
        }
        if (mBottomPauseButton.getTag() != null) {
            mBottomPauseButton.setVisibility((Integer) mBottomPauseButton.getTag());
        }
    }

    // Listeners

    protected final OnClickListener mMoreInfosButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag stays null until a non-empty URL arrives and is only ever set to a String,
            // so the cast holds; otherwise nothing is sent to the controller.
            if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
                getPlayerController().actionAdMoreInfosOnClick((String) v.getTag());
            }
        }
    };

}
