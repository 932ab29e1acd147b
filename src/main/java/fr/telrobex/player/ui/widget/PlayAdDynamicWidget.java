/*
 * Ad playback controls whose central play/pause pair follows the media state. Play and pause
 * events switch the visible button unless buffering is in progress, and they always record the
 * wanted visibility in each button's tag. Buffering start blanks both buttons and buffering end
 * restores them from those tags, so a play or pause that arrives mid-buffering is the state shown
 * afterwards. Display changes show the central view only at Large size or above, and may blank the
 * bottom bar.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.view.View;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;

public class PlayAdDynamicWidget extends AnimAbstractWidget {

    private static final String LOG_TAG = PlayAdDynamicWidget.class.getSimpleName();

    private final View mCentralView;
    private final View mPlayButton;
    private final View mPauseButton;

    /**
     * True between buffering start and buffering end; while it is set, play and pause events only
     * update the tags.
     */
    private boolean mIsBuffering = false;

    /**
     * Constructor.
     *
     * @param ctx                context
     * @param playerAttributes   custom attributes, if needed
     */
    public PlayAdDynamicWidget(Context ctx, FtvPlayerAttrs playerAttributes) {
        super(ctx, playerAttributes, R.layout.widget_flat_ad_dynamic_controll);

        /*-- Display rules --*/
        setDisplayRules(4317201);


        /*-- Enable Show/Hide animation --*/
        setAnimShowHideEnabled(true);

        /*-- List each widget --*/
        mCentralView = findViewById(R.id.center_layout);

        mPlayButton = findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(playButtonOnClickListener);

        mPauseButton = findViewById(R.id.pause_button);
        mPauseButton.setOnClickListener(pauseButtonOnClickListener);
    }

    @Override
    protected void onMediaIsPlayed() {
        if (!mIsBuffering) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
        }
        // Tags are written even while buffering. For example, buffering starts with play VISIBLE,
        // then the media plays: the tags become play GONE and pause VISIBLE, and that pair is what
        // buffering end shows.
        mPlayButton.setTag(View.GONE);
        mPauseButton.setTag(View.VISIBLE);
    }

    @Override
    protected void onMediaIsPaused() {
        if (!mIsBuffering) {
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }
        mPlayButton.setTag(View.VISIBLE);
        mPauseButton.setTag(View.GONE);
    }

    @Override
    protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {

        /** Super behaviour **/
        super.onDisplayConfigChanged(displayMode, displaySize);

        /** Update central widget **/
        mCentralView.setVisibility(displaySize.isAtLeast(DisplaySize.Large) ? View.VISIBLE : View.GONE);

        // When the bottom bar is showing but the attributes report the top bar as hidden for this
        // mode, the bottom bar is blanked as well; INVISIBLE keeps its space in the layout.
        if (getBottomBarView().getVisibility() == View.VISIBLE &&
                !getPlayerAttributes().isUiTopBarVisible(true, displayMode)) {
            getBottomBarView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMediaBufferingStart() {
        mIsBuffering = true;
        // Saves the current visibilities before blanking, replacing any tags set by earlier play
        // or pause events.
        mPlayButton.setTag(mPlayButton.getVisibility());
        mPauseButton.setTag(mPauseButton.getVisibility());
        mPlayButton.setVisibility(View.INVISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMediaBufferingEnd() {
        mIsBuffering = false;
        // The tag is null only if no buffering start or play/pause event has run yet; otherwise it
        // holds an Integer set by this class.
        if (mPlayButton.getTag() != null) {
            mPlayButton.setVisibility((Integer) mPlayButton.getTag());
        }
        if (mPauseButton.getTag() != null) {
            mPauseButton.setVisibility((Integer) mPauseButton.getTag());
        }
    }
}
