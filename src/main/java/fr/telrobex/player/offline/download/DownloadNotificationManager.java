/*
 * Builds and posts the system notification for one video download, reusing a single
 * NotificationCompat.Builder across every state. onPrepare posts an indeterminate, ongoing
 * notification. onProgress posts a progress bar only when the value changes. The four end states
 * go through simpleNotify, which clears the bar and sets mProgress back to -1, so the next
 * progress update restores the downloading title and text. Every post goes through notify under an
 * id derived from the video id, so repeated posts replace the same entry. The title and image must
 * be set before a post for it to show them.
 */
package fr.telrobex.player.offline.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import fr.telrobex.player.offline.R;
import fr.telrobex.player.offline.utils.DownloadUtils;
import fr.telrobex.player.util.logger.Log;

public class DownloadNotificationManager {

	private static final String LOG_TAG = DownloadNotificationManager.class.getSimpleName();

	private final Context mContext;

	private final NotificationManager mNotifyManager;
	private final NotificationCompat.Builder mBuilder;
	private final int mNotifId;

	private final PendingIntent mContentIntent;

	private Bitmap mVideoImage;
	private String mVideoTitle;

	private boolean mIsNotify = false;
	/**
	 * -1 means no progress has been shown yet, or an end state was posted last.
	 */
	private int mProgress = -1;

	/**
	 * Uses the String hashCode, so the same video id always maps to the same notification. Two ids
	 * with equal hashes would share one entry.
	 */
	public static int buildNotifId(String videoId) {

		return videoId.hashCode();
	}

	/**
	 * An inner class, so only code holding a manager instance can create it.
	 */
	public class NotificationAndId {

		public final int id;
		public final Notification notification;

		public NotificationAndId(int id, Notification notification) {

			this.id = id;
			this.notification = notification;
		}
	}

	public DownloadNotificationManager(Context context, String videoId, PendingIntent pendingIntent) {

		this.mContext = context;

		this.mNotifyManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		this.mContentIntent = pendingIntent;

		this.mBuilder = new NotificationCompat.Builder(this.mContext, DownloadUtils.getNotificationChannelId(this.mContext));

		this.mNotifId = buildNotifId(videoId);
	}

	public void setVideoTitle(String videoTitle) {

		this.mVideoTitle = videoTitle;
	}

	public void setVideoImage(Bitmap bitmap) {

		this.mVideoImage = bitmap;
	}

	public void setVideoImageUri(Uri imageUri) {

		if(imageUri != null) {
			try {

				// Picasso's get() loads synchronously and refuses to run on the main thread. Any
				// failure is logged and the image set earlier is kept.
				Bitmap bitmap = Picasso.with(this.mContext)
						               .load(imageUri)
						               .resize(150, 150)
						               .centerCrop()
						               .get();
				this.setVideoImage(bitmap);
			}
			catch(Exception e) {

				Log.w(LOG_TAG, "Error when downloading image for notification.", e);
			}
		}
	}

	public boolean isNotify() {

		return this.mIsNotify;
	}

	public NotificationAndId onPrepare() {

		this.mBuilder.setContentTitle(TextUtils.isEmpty(this.mVideoTitle) ? this.mContext.getString(R.string.ftv_offline_notification_default_title_text) : this.mVideoTitle)
				     .setContentText(this.mContext.getString(R.string.ftv_offline_notification_downloading_content_text));

		if(this.mVideoImage != null) {

			this.mBuilder.setLargeIcon(this.mVideoImage);
		}

		this.mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        // max 0 with indeterminate true shows a bar with no known progress.
        this.mBuilder.setProgress(0, 0, true);
        this.mBuilder.setOngoing(true);

        if(this.mContentIntent != null) {

			this.mBuilder.setContentIntent(this.mContentIntent);
		}

		return notify(this.mBuilder.build());
	}

	/**
	 * Returns null when the value did not change. Example: onProgress(10, 100) twice posts once,
	 * and the second call returns null.
	 */
	public NotificationAndId onProgress(int newProgress, int max) {

		if(newProgress != this.mProgress) {

			int previousProgress = this.mProgress;
			this.mProgress = newProgress;

			// At 0, or on the first update after an end state, the title, text, ongoing flag and
			// icon are set again, because an earlier end state may have changed them on the shared builder.
			if(this.mProgress == 0 || previousProgress < 0) {

				this.mBuilder.setContentTitle(TextUtils.isEmpty(this.mVideoTitle) ? this.mContext.getString(R.string.ftv_offline_notification_default_title_text) : this.mVideoTitle)
						     .setContentText(this.mContext.getString(R.string.ftv_offline_notification_downloading_content_text))
							 .setOngoing(true)
				             .setPriority(1 /*Notification.PRIORITY_HIGH */);

				if(this.mVideoImage != null) {

					this.mBuilder.setLargeIcon(this.mVideoImage);
				}

			}

			// A determinate bar, e.g. max 100 and progress 40 shows 40%.
			this.mBuilder.setProgress(max, this.mProgress, false);
			this.mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

			return notify(this.mBuilder.build());
		}
		else {

			Log.v(LOG_TAG, "Notification on progress not shown, progress is the same as previous: " + newProgress);
		}

		return null;
	}

	public NotificationAndId onSucceed() {

		return simpleNotify(R.string.ftv_offline_notification_complete_content_text, android.R.drawable.stat_sys_download_done, false);
	}

	public NotificationAndId onError() {

		return simpleNotify(R.string.ftv_offline_notification_error_content_text, android.R.drawable.stat_sys_warning, false);
	}

	public NotificationAndId onCancel() {

		return simpleNotify(R.string.ftv_offline_notification_cancel_content_text, android.R.drawable.stat_sys_download_done, false);
	}

	public NotificationAndId onPaused() {

		return simpleNotify(R.string.ftv_offline_notification_paused_content_text, android.R.drawable.stat_sys_download_done, false);
	}

	/**
	 * This method cancel actual notification with the existing id and create a new one with a new id.
	 * Doing this, the notification will appear as brand new in the notification panel but in fact its an update.
	 */
	public NotificationAndId duplicate(NotificationAndId notificationAndId) {

		// Only the returned id is advanced. mNotifId is not changed, so a later post through
		// notify reuses the original id and appears as a separate entry next to this one.
		this.mNotifyManager.cancel(notificationAndId.id);
		this.mNotifyManager.notify(notificationAndId.id + 1, notificationAndId.notification);

		return new NotificationAndId(notificationAndId.id + 1, notificationAndId.notification);
	}

	private NotificationAndId simpleNotify(int res, int badgeIconType, boolean ongoing) {

		this.mBuilder.setContentText(this.mContext.getString(res))
			         .setSmallIcon(badgeIconType)
					 .setOngoing(ongoing);
  		// max 0 and not indeterminate removes the bar from the notification.
  		this.mBuilder.setProgress(0, 0, false);
  		this.mProgress = -1;

  		return notify(this.mBuilder.build());
	}

	private NotificationAndId notify(Notification notification) {

		// Once set, this flag is never reset by this class.
		this.mIsNotify = true;
		this.mNotifyManager.notify(this.mNotifId, notification);

		return new NotificationAndId(this.mNotifId, notification);
	}
}
