/*
 * Helpers for computing download progress and for the notification channel that the download
 * service posts to.
 */
package fr.telrobex.player.offline.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import fr.telrobex.player.offline.R;
import fr.telrobex.player.offline.download.DownloadService;

public abstract class DownloadUtils {

    private static final String NOTIFICATION_CHANNEL_ID = "fr.telrobex.player.offline";

    /**
     * Integer percent, with halves rounded up: 3 of 8 segments gives 37.5, so 38. A zero or
     * negative total gives 0 instead of dividing by zero.
     */
    public static int getProgressPercent(int downloadedSegments, int totalSegments) {
        return totalSegments > 0 ? Math.round(downloadedSegments * 100.0F / totalSegments) : 0;
    }

    /**
     * On Android O and later, registers the channel on every call before returning its ID;
     * registering an existing ID again does not reset the user's settings for it. Earlier versions
     * have no channels and get an empty string.
     */
    public static String getNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = DownloadService.class.getSimpleName();

            // IMPORTANCE_LOW keeps the download notification from making sound or appearing as a
            // visible alert.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.ftv_player_offline_notification_light));
            // Private visibility hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            return NOTIFICATION_CHANNEL_ID;
        }

        return "";
    }
}
