/*
 * Holds the views of one video episode row in a RecyclerView, looking each child up once so later
 * updates only set text, visibility and alpha. The bind methods fill the texts, isSelected swaps
 * the play icon for the playing overlay, setState sets the row's available, removable or
 * downloadable look, and setProgress shows download progress. The selection flag is shared:
 * setState reads it to decide the play icon, so isSelected should come before setState. setState
 * hides both progress bars in every branch, so setProgress has to come after setState for progress
 * to stay visible.
 */
package fr.telrobex.ludo.ui.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.telrobex.ludo.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {

	public static final String EPISODE_SEPARATEUR = "-";
	private static final int ONE_HUNDRED = 100;

	private static final float ITEM_DEFAULT_ALPHA = 1f;
	/**
	 * Half opacity applied to the texts and image whenever the state is not 0.
	 */
	private static final float ITEM_UNAVAILABLE_ALPHA = 0.5f;
	private static final float ITEM_UNAVAILABLE_SATURATION = 0f;

	private View mContainer;
	protected ImageView iconPlay;
	protected ImageView iconDownload;
	private final ImageView iconRemove;
	private final View episodeTexts;
	protected ProgressBar downloadProgressDeterminate;
	private final ProgressBar downloadProgressIndeterminate;
	protected TextView episodeTitle;
	private final TextView episodeSeason;
	private final TextView episodeDate;
	private ImageView mEpisodeImage;
	private final View mEpisodeContent;
	private final RelativeLayout mEpisodeIsPlaying;
	private final TextView episodeIsPlayingTitle;
	private boolean mAvailable;
	/**
	 * Last value passed to isSelected; setState reads it so an available row never shows the play
	 * icon under the playing overlay.
	 */
	private boolean mIsSelected;
	private String mVideoId;
	private final View mEpisodeContents;

	/**
	 * findViewById returns null for an id missing from the inflated layout; bind checks its three
	 * text views for null, while bindOfflineTexts and setState use their views without checks.
	 */
	public VideoViewHolder(View itemView) {
		super(itemView);
		mContainer = itemView;

		mEpisodeImage = (ImageView) itemView.findViewById(R.id.episode_image);
		mEpisodeIsPlaying = (RelativeLayout) itemView.findViewById(R.id.episode_is_playing);
		mEpisodeContent = itemView.findViewById(R.id.episode_content);
		mEpisodeContents = itemView.findViewById(R.id.episode_contents);
		episodeTitle = (TextView) itemView.findViewById(R.id.episode_title);
		episodeSeason = (TextView) itemView.findViewById(R.id.episode_season);
		episodeDate = (TextView) itemView.findViewById(R.id.episode_date);
		episodeIsPlayingTitle = (TextView) itemView.findViewById(R.id.episode_title_is_playing);
		iconPlay = (ImageView) itemView.findViewById(R.id.icon_play);
		iconDownload = (ImageView) itemView.findViewById(R.id.icon_download);
		iconRemove = (ImageView) itemView.findViewById(R.id.icon_remove);
		episodeTexts = itemView.findViewById(R.id.episode_texts);
		downloadProgressDeterminate = (ProgressBar) itemView.findViewById(R.id.download_progress_determinate);
		downloadProgressIndeterminate = (ProgressBar) itemView.findViewById(R.id.download_progress_indeterminate);
		// With a maximum of 100, setProgress can pass a percentage straight through: 40 fills 40%
		// of the bar.
		downloadProgressDeterminate.setMax(ONE_HUNDRED);
	}

	public static VideoViewHolder newInstance(View v) {
		return new VideoViewHolder(v);
	}

	public View getContainer() {
		return mContainer;
	}

	/**
	 * Selected rows hide the play icon and show the playing overlay; unselected rows do the
	 * reverse, whatever their availability.
	 */
	public void isSelected(boolean selected) {
		mIsSelected = selected;
		if (selected) {
			iconPlay.setVisibility(View.GONE);
			mEpisodeIsPlaying.setVisibility(View.VISIBLE);
		} else {
			iconPlay.setVisibility(View.VISIBLE);
			mEpisodeIsPlaying.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty text hides its view and non-empty text shows it again, so a recycled row never keeps
	 * a field hidden from an earlier bind.
	 */
	public void bind(String title, String season, String date) {
		if (episodeSeason != null) {
			if (!TextUtils.isEmpty(season)) {
				episodeSeason.setText(season);
				episodeSeason.setVisibility(View.VISIBLE);
			} else {
				episodeSeason.setVisibility(View.GONE);
			}
		}
		if (episodeTitle != null) {
			if (!TextUtils.isEmpty(title)) {
				episodeTitle.setText(title);
				episodeTitle.setVisibility(View.VISIBLE);
				// Passing the current typeface keeps its family and only asks for bold.
				episodeTitle.setTypeface(episodeTitle.getTypeface(), Typeface.BOLD);
			} else {
				episodeTitle.setVisibility(View.GONE);
			}
		}
		if (episodeDate != null) {
			if (!TextUtils.isEmpty(date)) {
				episodeDate.setText(date);
				episodeDate.setVisibility(View.VISIBLE);
			} else {
				episodeDate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes season before title, unlike bind, and also bolds the season; empty values hide their
	 * view the same way bind does.
	 */
	public void bindOfflineTexts(String season, String title, String date) {
		if (!TextUtils.isEmpty(season)) {
			episodeSeason.setText(season);
			episodeSeason.setVisibility(View.VISIBLE);
			episodeSeason.setTypeface(episodeSeason.getTypeface(), Typeface.BOLD);
		} else {
			episodeSeason.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(title)) {
			episodeTitle.setVisibility(View.VISIBLE);
			episodeTitle.setText(title);
			episodeTitle.setTypeface(episodeTitle.getTypeface(), Typeface.BOLD);
		} else {
			episodeTitle.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(date)) {
			episodeDate.setVisibility(View.VISIBLE);
			episodeDate.setText(date);
			episodeDate.setTypeface(episodeDate.getTypeface(), Typeface.NORMAL);
		} else {
			episodeDate.setVisibility(View.GONE);
		}

	}

	public ImageView getEpisodeImage() {
		return mEpisodeImage;
	}

	// state 0: available, state 2: shows the remove icon, otherwise: shows the download icon
	public void setState(int state) {
		mAvailable = (state == 0);
		if (mAvailable) {
			// Keeps the play icon consistent with isSelected, so icon and playing overlay are
			// never visible together.
			if (mIsSelected)
				iconPlay.setVisibility(View.GONE);
			else
				iconPlay.setVisibility(View.VISIBLE);
			episodeTexts.setAlpha(ITEM_DEFAULT_ALPHA);
			mEpisodeImage.setAlpha(ITEM_DEFAULT_ALPHA);
			// Clears any color filter on the image, since a recycled row reuses the same
			// ImageView.
			mEpisodeImage.setColorFilter(null);
			iconDownload.setVisibility(View.GONE);
			iconRemove.setVisibility(View.GONE);
			downloadProgressDeterminate.setVisibility(View.GONE);
			downloadProgressIndeterminate.setVisibility(View.GONE);
		} else {
			// State 2 shows only the remove icon; any other non-zero state, such as 1 or 3, shows
			// only the download icon; both dim the row to half opacity.
			if (state == 2) {
				episodeTexts.setAlpha(ITEM_UNAVAILABLE_ALPHA);
				mEpisodeImage.setAlpha(ITEM_UNAVAILABLE_ALPHA);
				iconPlay.setVisibility(View.GONE);
				downloadProgressDeterminate.setVisibility(View.GONE);
				downloadProgressIndeterminate.setVisibility(View.GONE);
				iconDownload.setVisibility(View.GONE);
				iconRemove.setVisibility(View.VISIBLE);
			} else {
				episodeTexts.setAlpha(ITEM_UNAVAILABLE_ALPHA);
				mEpisodeImage.setAlpha(ITEM_UNAVAILABLE_ALPHA);
				iconPlay.setVisibility(View.GONE);
				downloadProgressDeterminate.setVisibility(View.GONE);
				downloadProgressIndeterminate.setVisibility(View.GONE);
				iconDownload.setVisibility(View.VISIBLE);
				iconRemove.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only state 2 changes anything; other states leave the bars as setState left them. For
	 * example, setProgress(2, 35) shows the determinate bar at 35 of 100, and setProgress(2, 0)
	 * shows the indeterminate spinner because no progress is known yet.
	 */
	public void setProgress(int state, int percent) {
		switch (state) {
			case 2:
				if (percent > 0) {
					downloadProgressIndeterminate.setVisibility(View.GONE);
					downloadProgressDeterminate.setVisibility(View.VISIBLE);
					downloadProgressDeterminate.setProgress(percent);
				} else {
					downloadProgressDeterminate.setVisibility(View.GONE);
					downloadProgressIndeterminate.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	public void setVideoId(String mVideoId) {
		this.mVideoId = mVideoId;
	}
}
