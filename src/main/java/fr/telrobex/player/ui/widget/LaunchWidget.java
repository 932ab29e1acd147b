/*
 * Launch screen shown before playback, with a large or small play button and an optional share
 * button. It turns on the base class's fade in/out. On each show and display change it makes
 * exactly one play button visible: the large one from Small size upward, the small one below it.
 * Clicking either play button hides both and hands the click to the inherited launch listener.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.view.View;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;

/**
 * Launch Screen Widget
 */
public class LaunchWidget extends AnimAbstractWidget {

    private static final String LOG_TAG = "LaunchWidget";

    private final View mPlayLargeButton;
    private final View mPlaySmallButton;
    private final View mShareButton;


    public LaunchWidget(Context context, FtvPlayerAttrs playerAttributes) {
        super(context, playerAttributes, R.layout.widget_flat_launch_screen);

        // Display rules
        setDisplayRules(4194336);

        // enable fade in/out animation
        setAnimShowHideEnabled(true);

        // Launch button
        mPlayLargeButton = findViewById(R.id.launch_screen_button);
        // Both play buttons share one listener.
        mPlayLargeButton.setOnClickListener(mLaunchButtonOnClickListener);
        mPlaySmallButton = findViewById(R.id.launch_screen_small_button);
        mPlaySmallButton.setOnClickListener(mLaunchButtonOnClickListener);

        // Share button
        mShareButton = findViewById(R.id.share_button);
        mShareButton.setOnClickListener(shareSystemButtonOnClickListener);
    }

    /********************************************************************************************************************************
     * Update methods from AbstractWidget *
     ********************************************************************************************************************************/

    @Override
    protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {
        super.onDisplayConfigChanged(displayMode, displaySize);

        // The two buttons are complementary; e.g. a Small display shows the large button, and any
        // size below Small shows the small one.
        mPlayLargeButton.setVisibility(displaySize.isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);
        mPlaySmallButton.setVisibility(!displaySize.isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);


        // hide top bar when the attributes say it should not be visible in this display mode
        if (getTopBarView().getVisibility() == View.VISIBLE && !getPlayerAttributes().isUiTopBarVisible(false, displayMode)) {
            getTopBarView().setVisibility(View.INVISIBLE);
        }

        // hide bottom bar on large displays when fullscreen in/out is disabled
        if (!getPlayerAttributes().fullscreenInOutEnabled && displaySize.isAtLeast(DisplaySize.Large)) {
            getBottomBarView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {

        // Visibilities are set before super.show(), so the right buttons are in place when the
        // widget appears; the share button follows the shareButtonEnabled attribute.
        mPlayLargeButton.setVisibility(getCurrentDisplaySize().isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);
        mPlaySmallButton.setVisibility(getCurrentDisplaySize().isAtLeast(DisplaySize.Small) ? View.GONE : View.VISIBLE);
        mShareButton.setVisibility(getPlayerAttributes().shareButtonEnabled ? View.VISIBLE : View.GONE);
        super.show();
    }

    /********************************************************************************************************************************
     * UI Events and user interactions *
     ********************************************************************************************************************************/

    protected final View.OnClickListener mLaunchButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            // hide play buttons
            mPlayLargeButton.setVisibility(View.GONE);
            mPlaySmallButton.setVisibility(View.GONE);

            // launch video
            launchButtonOnClickListener.onClick(view);
        }
    };
}
