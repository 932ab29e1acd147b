/*
 * Error screen that shows a message with optional previous, retry and next buttons and a toggle
 * between the short message and a details text. onReceiveErrorEvent stores both texts, starts on
 * the short message, and gives each button its jump target as a tag, hiding buttons whose target
 * is negative. Clicking a button passes its tag to actionJumpTo. The details toggle keeps its
 * state as a Boolean tag on the toggle button, which onDisplayConfigChanged reads to redraw the
 * text after each size or mode change. Fade animation stays off, so the widget appears and
 * disappears at once.
 */
package fr.telrobex.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.telrobex.player.R;
import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.ui.display.DisplaySize;

/**
 * Error Screen Widget
 */
public class ErrorWidget extends AnimAbstractWidget {

	private static final String LOG_TAG = "ErrorWidget";

	private static final int ERROR_TEXT_MAXLINES_INLINE = 3;
	private static final int ERROR_TEXT_MAXLINES_FULLSCREEN = 5;

	private final FtvPlayerAttrs mAttributes;
	/**
	 * Used by the previous and next buttons and, through the retry listener, by retry; a button
	 * whose tag was never set does nothing.
	 */
	private final View.OnClickListener mErrorButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if (null != view.getTag()) {
				actionJumpTo((Integer) view.getTag());
			}
		}
	};

	private final View.OnClickListener mRetryButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// When ads are enabled, retry first changes the ads attribute, then jumps exactly like
			// the other buttons.
			if (mAttributes.isAdsEnabled()) {
				mAttributes.ads = 12;
			}
			mErrorButtonsOnClickListener.onClick(view);
		}
	};

	private String mErrorMessage;
	private String mDetailsMessage;
	private final ImageButton mDetailsButton;
	private final View.OnClickListener mMoreButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The tag records whether details are shown; each click flips it, e.g. false shows the
			// details text and stores true, and the next click restores the short message.
			boolean isMoreEnabled = (Boolean) view.getTag();
			displayErrorMessage(!isMoreEnabled);
			mDetailsButton.setTag(!isMoreEnabled);
		}
	};

	private final TextView mErrorRetryButton;
	private final ImageButton mErrorPreviousButton;

	private final ImageButton mErrorNextButton;

	private final TextView mErrorMessageTextView;

	public ErrorWidget(Context context, FtvPlayerAttrs playerAttributes) {
		super(context, playerAttributes, R.layout.widget_flat_error_screen);
		mAttributes = playerAttributes;

		// display rules
		setDisplayRules(4194368);

		mErrorMessageTextView = (TextView) findViewById(R.id.error_screen_message_textview);
		mErrorRetryButton = (TextView) findViewById(R.id.error_screen_retry_button);
		mErrorPreviousButton = (ImageButton) findViewById(R.id.error_screen_previous_button);
		mErrorNextButton = (ImageButton) findViewById(R.id.error_screen_next_button);
		mDetailsButton = (ImageButton) findViewById(R.id.error_more_button);
		// The false tag means the short message is shown first; the toggle listener and
		// onDisplayConfigChanged both cast this tag, so it must stay a Boolean.
		mDetailsButton.setTag(false);

		// set buttons onclick listeners
		mErrorRetryButton.setOnClickListener(mRetryButtonsOnClickListener);
		mErrorPreviousButton.setOnClickListener(mErrorButtonsOnClickListener);
		mErrorNextButton.setOnClickListener(mErrorButtonsOnClickListener);
		mDetailsButton.setOnClickListener(mMoreButtonsOnClickListener);
	}

	@Override
	public void show() {
		super.show();
		// hide the top bar outside fullscreen when there is no title
		if (getCurrentDisplayMode() != DisplayMode.Fullscreen && TextUtils.isEmpty(getTitleTextView().getText())) {
			getTopBarView().setVisibility(View.INVISIBLE);
		}
	}

	/********************************************************************************************************************************
	 * Update methods from AbstractWidget *
	 ********************************************************************************************************************************/

	@Override
	protected void onDisplayConfigChanged(DisplayMode displayMode, DisplaySize displaySize) {
		super.onDisplayConfigChanged(displayMode, displaySize);

		// Re-renders the text because the new size may cross the Medium threshold that chooses
		// between the real message and the generic one.
		displayErrorMessage((Boolean) mDetailsButton.getTag());

		// Navigation buttons are hidden on displays smaller than Small.
		findViewById(R.id.error_screen_button_layout).setVisibility(displaySize.isAtLeast(DisplaySize.Small) ? View.VISIBLE : View.GONE);
		mErrorMessageTextView.setMaxLines(displayMode == DisplayMode.Fullscreen ? ERROR_TEXT_MAXLINES_FULLSCREEN : ERROR_TEXT_MAXLINES_INLINE);

		// hide top bar when the attributes say it should not be visible in this display mode
		if (getTopBarView().getVisibility() == View.VISIBLE && !getPlayerAttributes().isUiTopBarVisible(false, displayMode)) {
			getTopBarView().setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onReceiveErrorEvent(boolean cancel, String errorMessage, String details, int jumpTargetPrevious, int jumpTargetRetry, int jumpTargetNext) {

		// A cancelled event leaves the previous message and buttons unchanged.
		if (!cancel) {

			mErrorMessage = errorMessage;
			mDetailsMessage = details;
			displayErrorMessage(false);

			// A target of -1 or below hides the button; any target from 0 up is stored in its tag
			// for actionJumpTo.
			if (jumpTargetPrevious > -1) {
				mErrorPreviousButton.setVisibility(View.VISIBLE);
				mErrorPreviousButton.setTag(jumpTargetPrevious);
			}
			else {
				mErrorPreviousButton.setVisibility(View.GONE);
			}

			if (jumpTargetRetry > -1) {
				mErrorRetryButton.setVisibility(View.VISIBLE);
				mErrorRetryButton.setTag(jumpTargetRetry);

			}
			else {
				mErrorRetryButton.setVisibility(View.GONE);
			}

			if (jumpTargetNext > -1) {
				mErrorNextButton.setVisibility(View.VISIBLE);
				mErrorNextButton.setTag(jumpTargetNext);
			}
			else {
				mErrorNextButton.setVisibility(View.GONE);
			}

		}
	}

	private void displayErrorMessage(boolean showDetailsMessage) {
		// Below Medium the real message is replaced by a generic short string and the toggle state
		// is ignored; at Medium and above the text is selectable only while details are shown.
		if (getCurrentDisplaySize().isAtLeast(DisplaySize.Medium)) {
			mErrorMessageTextView.setText(showDetailsMessage ? mDetailsMessage : mErrorMessage);
			mErrorMessageTextView.setTextIsSelectable(showDetailsMessage);
		}
		else {
			mErrorMessageTextView.setText(R.string.flat_ftv_error_video_short);
		}
	}
}
