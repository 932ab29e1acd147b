package fr.telrobex.player.offline.download;

import android.app.PendingIntent;
import android.content.Context;

import fr.telrobex.player.util.logger.Log;

/**
 * Utils to use download service from client.
 */
public class Downloader {

    private static final String LOG_TAG = Downloader.class.getSimpleName();
    /** Define context, required to start the service */
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context of the application.
     */
    public Downloader(Context context) {
        mContext = context;
    }

    /**
     * Download on device.
     *
     * @param videoId            unique gio video id.
     * @param expireDateTimeMs   expiry time in ms of the offline content.
     * @param qualityBandwidth   quality selected, -1 for default one from {@link fr.telrobex.player.offline.config.OfflineConfig}
     * @param downloadPendingIntent Optional pending intent or {@code null}
     */
    public void download(String videoId, long expireDateTimeMs, int qualityBandwidth, PendingIntent downloadPendingIntent) {
        Log.v(LOG_TAG, "Donwload on device: " + videoId);
        mContext.startService(DownloadService.getDownloadIntent(mContext, videoId, expireDateTimeMs, qualityBandwidth, downloadPendingIntent));
    }

    /**
     * Pause download on device.
     *
     * @param videoId unique gio video id.
     */
    public void pause(String videoId) {
        Log.v(LOG_TAG, "Pause download on device.");
        mContext.startService(DownloadService.getPauseIntent(mContext, videoId));
    }

    /**
     * Cancel download on device.
     *
     * @param videoId unique gio video id.
     */
    public void cancel(String videoId) {
        Log.v(LOG_TAG, "Cancel download on device.");
        mContext.startService(DownloadService.getCancelIntent(mContext, videoId));
    }

}
