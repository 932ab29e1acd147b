package fr.telrobex.player.offline;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.clean.DataCleaner;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.download.DownloadNotificationManager;
import fr.telrobex.player.offline.download.Downloader;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.offline.model.OfflineData;
import fr.telrobex.player.offline.server.OfflineServer;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.offline.utils.ConnectivityUtils;
import fr.telrobex.player.offline.utils.FileUtils;
import fr.telrobex.player.offline.utils.OfflinePathUtils;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.logger.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FtvOffline {

    private static final String LOG_TAG = "FtvOffline";

    /**
     * 100 * 1024 * 1024 is 104857600 bytes, kept out of what getAvailableSpace reports as usable.
     */
    public static final long SYSTEM_MIN_SPACE_AVAILABLE = 100 * 1024 * 1024; //must keep 100 Mo available (not used by SDK) on the device

    public enum VideoState {
        Pending,
        Started,
        Valid,
        Expired,
        Failed,
        Paused,
        InProgress,
        Deleted,
        None         //Doesn't exists on local storage
    }

    /**
     * Volatile so that the double-checked locking in with() publishes a fully built instance to
     * other threads.
     */
    static volatile FtvOffline singleton;
    private final Context mContext;
    private final OfflineConfig mOfflineConfig;
    private final OfflineServer mOfflineServer;
    private final Downloader mDownloader;
    private final StateRecorder mStateRecorder;
    private final DataCleaner mDataCleaner;

    /**
     * The first caller's context is kept for the life of the process; later calls with another
     * context get the same instance.
     */
    public static FtvOffline with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // The first check skips locking once built; the second, under the lock, keeps two threads
        // from both building an instance.
        if (singleton == null) {
            synchronized (FtvOffline.class) {
                if (singleton == null) {
                    singleton = new FtvOffline(context);
                }
            }
        }
        return singleton;
    }

    private FtvOffline(Context context) {
        mContext = context;
        mOfflineConfig = OfflineConfig.obtain(mContext);
        mOfflineServer = OfflineServer.obtain(mOfflineConfig);
        mStateRecorder = StateRecorder.with(mOfflineConfig);
        mDownloader = new Downloader(mContext);
        mDataCleaner = new DataCleaner(mOfflineConfig);
    }

    /**
     * Download the video, used default quality for the download
     *
     * @param videoId         Represents the gigya id of the video to download.
     * @param pendingIntent      Intent which will be called when data is downloaded
     */
    public void download(String videoId, PendingIntent pendingIntent) {
        // -1 for both values means the configured default expiry and quality are used.
        download(videoId, -1, -1, pendingIntent);
    }

    /**
     * Downloads the video.
     * Overrides the default configuration for quality bandwidth and expireIndays.
     *
     * @param videoId          Represents the gigya id of the video to download.
     * @param expireDaysTime   Number of days before expiration of the video.
     * @param qualityBandwidth Quality of the video, allows defining which quality will be downloaded.
     * @param endIntent        Intent which will be called when the download ends
     */
    public void download(String videoId, int expireDaysTime, int qualityBandwidth, PendingIntent endIntent) {
        long expireDateTime = -1;
        // Zero days is accepted and expires at the current date; any negative value keeps -1, the
        // configured default.
        if (expireDaysTime > -1) {
            long actualDate = CurrentDateUtil.getCurrentDate(mContext).getTime();
            // The long factor avoids int overflow: 30 days gives 2592000000 ms, above
            // Integer.MAX_VALUE.
            expireDateTime = actualDate + (expireDaysTime * 24L * 60 * 60 * 1000);
        }
        download(videoId, expireDateTime, qualityBandwidth, endIntent);
    }

    /**
     * Downloads the video.
     * Overrides the default configuration for quality bandwidth and expireIndays.
     *
     * @param videoId          Represents the gigya id of the video to download.
     * @param expireDateTime   Date Time of the expire time.
     * @param qualityBandwidth Quality of the video, allows defining which quality will be downloaded.
     * @param endIntent        Intent which will be called when the download ends
     */
    public void download(String videoId, long expireDateTime, int qualityBandwidth, PendingIntent endIntent) {
        // Logs before the id check, so an empty id is still logged before the exception.
        Log.v(LOG_TAG, "Download: " + videoId + " (qual: " + qualityBandwidth + ", expire: " +
                (expireDateTime > -1 ? new Date(expireDateTime) : "default") + ")");

        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("VideoId cannot be null or empty.");
        }

        // Failures are not thrown to the caller; they are sent as a local broadcast keyed by the
        // video id.
        try {
            //check connectivity
            ConnectivityUtils.checkConnectivity(mContext, mOfflineConfig);
            //download
            mDownloader.download(videoId, expireDateTime, qualityBandwidth, endIntent);
        } catch (Exception ex) {
            FtvOfflineException e;
            if (ex instanceof FtvOfflineException) {
                e = (FtvOfflineException) ex;
            } else {
                // Any other exception, including a failed connectivity check not already typed, is
                // wrapped as an unknown download error.
                e = new FtvOfflineException(FtvOfflineError.DownloadUnknowError, ex);
            }
            Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR");
            // A data URI per video lets receivers filter the broadcast for one video.
            intent.setData(Uri.parse("ftvoffline:" + videoId));
            intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", videoId);
            intent.putExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION", e);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            Log.w(LOG_TAG, "Error on downloading video: " + videoId, e);
        }
    }

    /**
     * Resume the video download if the video is in Paused or Failed state
     *
     * @param videoId     Represents the gigya id of the video to download.
     * @param pendingIntent  Intent which will be called when data is downloaded
     */
    public void resumeDownload(String videoId, PendingIntent pendingIntent) {
        Log.v(LOG_TAG, "Resume download: " + videoId);

        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("VideoId cannot be null or empty.");
        }

        try {
            // The stored quality and expiry are reused so a resumed download matches the one that
            // was started.
            StateRecorder.VideoStateData stateResult = mStateRecorder.getVideoStateData(videoId);
            if (stateResult == null) {
                throw new Exception("Offline video not found, cannot be resumed");
            } else if (!(stateResult.state == VideoState.Paused || stateResult.state == VideoState.Failed)) {
                throw new Exception("Offline video found but not in Paused or Failed state, cannot be resumed");
            } else {
                //check connectivity
                ConnectivityUtils.checkConnectivity(mContext, mOfflineConfig);
                //download
                Log.v(LOG_TAG, "Download: " + videoId + " (qual: " + stateResult.qualityBandwidth + ", expire: " +
                        (stateResult.expireDateMs > -1 ? new Date(stateResult.expireDateMs) : "default") + ")");
                mDownloader.download(videoId, stateResult.expireDateMs, stateResult.qualityBandwidth, pendingIntent);
            }
        } catch (Exception ex) {
            FtvOfflineException e;
            if (ex instanceof FtvOfflineException) {
                e = (FtvOfflineException) ex;
            } else {
                // The plain exceptions above arrive here and are reported as a resume error.
                e = new FtvOfflineException(FtvOfflineError.DownloadResumeError, ex);
            }
            Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR");
            intent.setData(Uri.parse("ftvoffline:" + videoId));
            intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", videoId);
            intent.putExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION", e);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            Log.w(LOG_TAG, "Error on resuming download video: " + videoId, e);
        }
    }

    /**
     * Resume all the video download
     *
     * @param pendingIntent  Intent which will be called when data is downloaded
     */
    public void resumeAll(PendingIntent pendingIntent) {
        Log.v(LOG_TAG, "Resume all");

        // In serial mode nothing is resumed at all, not even one video; only a warning is logged.
        if (mOfflineConfig.getDownloadSerialMode()) {
            Log.w(LOG_TAG, "Resume all option is only available when Download Serial Mode is off");
        } else {
            List<String> queueIds = getAllVideoIds();
            for (String videoId : queueIds) {
                VideoState state = getState(videoId);
                // The state is checked here so other videos do not each send a resume error
                // broadcast.
                if (state == VideoState.Paused || state == VideoState.Failed) {
                    resumeDownload(videoId, pendingIntent);
                }
            }
        }
    }

    /**
     * Cancel the video download. Video is only canceled if in Pending, Started or InProgress state,
     * a video in Paused or Failed state is deleted instead.
     *
     * @param videoId Represents the gigya id of the video to download.
     */
    public void cancelDownload(String videoId) {
        Log.v(LOG_TAG, "Cancel download: " + videoId);

        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("VideoId cannot be null or empty.");
        }

        try {
            VideoState state = getState(videoId);
            // A paused or failed video has no running download to cancel, so its data is removed
            // instead.
            switch (state) {
                case Started:
                case Pending:
                case InProgress:
                    mDownloader.cancel(videoId);
                    break;
                case Paused:
                case Failed:
                    Log.v(LOG_TAG, "Video is in Paused or Failed state, can delete video instead of cancel.");
                    delete(videoId);
                    break;
                default:
                    Log.v(LOG_TAG, "Video State not valid for cancel: " + state);
                    break;
            }
        } catch (Exception ex) {
            // Errors are only logged here; no error broadcast is sent for a failed cancel.
            Log.w(LOG_TAG, "Error on cancel video: " + videoId, ex);
        }
    }

    /**
     * Cancel all the video download.
     */
    public void cancelAll() {
        Log.v(LOG_TAG, "Cancel all");
        List<String> queueIds = getAllVideoIds();
        for (String videoId : queueIds) {
            // Ids come from the folders on disc, so videos without a folder are never reached.
            cancelDownload(videoId);
        }
    }

    /**
     * pause the video download. Video is only paused if in Pending, Started or InProgress state
     *
     * @param videoId Represents the gigya id of the video to download.
     */
    public void pauseDownload(String videoId) {
        Log.v(LOG_TAG, "Pause download: " + videoId);

        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("VideoId cannot be null or empty.");
        }

        try {
            VideoState state = getState(videoId);
            // Only active downloads can be paused; other states are logged and left unchanged.
            switch (state) {
                case Started:
                case Pending:
                case InProgress:
                    mDownloader.pause(videoId);
                    break;
                default:
                    Log.v(LOG_TAG, "Video State not valid for pause: " + state);
                    break;
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error on pause video: " + videoId, ex);
        }
    }

    /**
     * Pause all the video download. A video is only paused if in Pending, Started or InProgress state
     */
    public void pauseAll() {
        Log.v(LOG_TAG, "Pause all");
        List<String> queueIds = getAllVideoIds();
        for (String videoId : queueIds) {
            pauseDownload(videoId);
        }
    }

    /**
     * Delete the data of a video from the device
     *
     * @param videoId id of the video whose data will be deleted
     */
    public void delete(String videoId) {
        Log.v(LOG_TAG, "Delete from device: " + videoId);

        if (TextUtils.isEmpty(videoId)) {
            throw new IllegalArgumentException("VideoId cannot be null or empty.");
        }

        try {

            // Removing the video folder removes all of its data, including the content file read
            // by getOfflineData.
            String videoDirPath = OfflinePathUtils.getVideoDirPath(mOfflineConfig, OfflinePathUtils.Type.Disc, videoId);
            boolean deleted = FileUtils.deleteDirectory(videoDirPath);
            // A failed delete is routed to the catch block so the error broadcast is sent instead
            // of the deleted one.
            if (!deleted) {
                throw new Exception("Failed on delete local directory.");
            }
            Log.v(LOG_TAG, "Delete local hls video succeed.");
            //send delete state
            Intent deleteIntent = new Intent("fr.telrobex.player.offline.ACTION_ON_DELETED");
            deleteIntent.setData(Uri.parse("ftvoffline:" + videoId));
            deleteIntent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", videoId);
            // The state sent after deletion is None, meaning the video no longer exists on local
            // storage.
            deleteIntent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", VideoState.None);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(deleteIntent);
            //delete notification
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is derived from the video id, so its progress notification is
            // removed too.
            manager.cancel(DownloadNotificationManager.buildNotifId(videoId));
        } catch (Exception ex) {
            // Every delete failure, whatever its cause, is reported as an unknown delete error.
            FtvOfflineException e = new FtvOfflineException(FtvOfflineError.DeleteUnknowError, ex);
            Log.w(LOG_TAG, "Error on delete: ", e.getCause());
            // Sending the error broadcast is guarded so a second failure is only logged and never
            // thrown.
            try {
                Intent deleteIntent = new Intent("fr.telrobex.player.offline.ACTION_ON_DELETE_ERROR");
                deleteIntent.setData(Uri.parse("ftvoffline:" + videoId));
                deleteIntent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", videoId);
                deleteIntent.putExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION", e);
                deleteIntent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", VideoState.None);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(deleteIntent);
            } catch (Exception ex2) {
                Log.w(LOG_TAG, "Error on sending error broadcast video.", ex2);
            }
        }
    }

    /**
     * delete all the video data on disc
     */
    public void deleteAll() {
        Log.v(LOG_TAG, "Delete all");
        List<String> queueIds = getAllVideoIds();
        for (String videoId : queueIds) {
            delete(videoId);
        }
    }

    /**
     * Get a list of all stored videos on the device, whatever their state
     *
     * @return
     */
    public List<FtvVideoOffline> getVideos() {
        return getVideos(false);
    }

    /**
     * Get a list of stored video on the device
     *
     * @param stateValid if true only get the valid videos on the device.
     * @return
     */
    public List<FtvVideoOffline> getVideos(boolean stateValid) {
        List<FtvVideoOffline> videos = new ArrayList<>();
        List<String> queueIds = getAllVideoIds();
        for (String videoId : queueIds) {
            OfflineData data = getOfflineData(videoId);
            // Without stored data the video is still listed in full mode, with an empty title and
            // no expiry date.
            String title = data != null ? data.getContent().getTitle() : "";
            Date date = data != null ? new Date(data.getExpireTimeMs()) : null;
            VideoState state = getState(videoId);

            FtvVideoOffline video = FtvVideoLocalHls.createFromVideoId(videoId, title, date);
            // When only valid videos are asked for, data must exist and the state must be Valid.
            if (!stateValid || (data != null && state == VideoState.Valid)) {
                videos.add(video);
            }
        }
        // Cleanup runs after the list is built, so the result can include videos this call then
        // cleans.
        mDataCleaner.clean();
        return videos;
    }

    /**
     * Get a video by the ID
     *
     * @param id is the id of the video to get
     * @return null on error and video object otherwise
     */
    public FtvVideoOffline getVideo(String id) {
        FtvVideoOffline video = null;
        try {
            // The argument check is inside the try, so an empty id returns null instead of
            // throwing.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("VideoId cannot be null or empty.");
            }
            Log.v(LOG_TAG, "Get video - videoId: " + id);
            OfflineData data = getOfflineData(id);
            String title = data != null ? data.getContent().getTitle() : "";
            Date date = null;
            if (data != null) {
                date = new Date(data.getExpireTimeMs());
            }
            video = FtvVideoLocalHls.createFromVideoId(id, title, date);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error when getting video.", ex);
        }
        return video;
    }

    public OfflineData getOfflineData(String videoId) {
        try {
            if (TextUtils.isEmpty(videoId)) {
                throw new IllegalArgumentException("VideoId cannot be null or empty.");
            }
            Log.v(LOG_TAG, "Get offline data videoId: " + videoId);
            String contentPath = OfflinePathUtils.getContentPath(mOfflineConfig, videoId);
            File contentFile = new File(contentPath);
            // A missing folder and a folder without a content file both return null, with
            // different log messages.
            if (contentFile.getParentFile().exists()) {
                if (contentFile.exists()) {
                    // The reader is closed after parsing.
                    FileReader reader = new FileReader(contentFile);
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    try {
                        Gson gson = new Gson();
                        // Any read or parse error is caught below and gives null, the same as a
                        // missing file.
                        OfflineData data = gson.fromJson(bufferedReader, OfflineData.class);
                        return data;
                    } finally {
                        bufferedReader.close();
                    }
                } else {
                    Log.v(LOG_TAG, "Theres a folder for this videoId but no content file was found at: " + contentFile.getAbsolutePath());
                }
            } else {
                Log.v(LOG_TAG, "Theres no folder for this videoId, return null.");
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error when trying to get infos from local disc data.", ex);
        }
        return null;
    }

    /**
     * get the storage space occupied by all hls content
     *
     * @return size on disc
     */
    public long getOccupiedSpace() {
        long size = 0;
        try {
            File contentDir = new File(OfflinePathUtils.getRootPath(mOfflineConfig, OfflinePathUtils.Type.Disc));
            size = FileUtils.getDirectorySizeInBytes(contentDir);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error when trying to get occupied space on device.", ex);
        }
        return size;
    }

    /**
     * get the storage space available on the device for the SDK
     *
     * @return size on disc
     */
    public long getAvailableSpace() {
        long availableSpace = 0;
        try {
            File contentDir = new File(OfflinePathUtils.getRootPath(mOfflineConfig, OfflinePathUtils.Type.Disc));
            // The root folder is created when missing so the free space can be measured on it.
            if (!contentDir.exists()) {
                contentDir.mkdir();
            }
            // The result can be negative when the device has less free space than the reserved
            // amount or the folder exceeds the configured maximum.
            long deviceAvailable = FileUtils.getFreeSpaceInBytes(contentDir) - SYSTEM_MIN_SPACE_AVAILABLE;
            long sdkAvailable = mOfflineConfig.getMaxMemorySize() - FileUtils.getDirectorySizeInBytes(contentDir);
            // The smaller of the device limit and the configured limit wins: 500 MB free on the
            // device with 2 GB left in the configured maximum gives about 400 MB.
            availableSpace = Math.min(deviceAvailable, sdkAvailable);
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error when trying to get occupied space on device.", ex);
        }
        return availableSpace;
    }

    /**
     * Get the state of the video
     *
     * @param videoId
     * @return
     */
    public VideoState getState(String videoId) {
        VideoState state = mStateRecorder.readVideoState(videoId);
        return state;
    }

    /**
     * Get the progress of a video
     *
     * @param videoId
     * @return
     */
    public int getProgress(String videoId) {
        return mStateRecorder.readVideoProgress(videoId);
    }

    /**
     * Get the sizeOnDisc of a video
     *
     * @param videoId
     * @return
     */
    public long getSizeOnDisc(String videoId) {
        return mStateRecorder.readVideoSizeOnDisc(videoId);
    }

    /**
     * Get default storage space path
     *
     * @return
     */
    public String getStoragePath() {
        return mOfflineConfig.getStoragePath();
    }

    /**
     * Set default storage space path
     *
     * @param value
     */
    public void setStoragePath(String value) {
        mOfflineConfig.setStoragePath(value);
    }

    /**
     * get the default quality bandwith to download
     *
     * @return
     */
    public int getQualityBandwith() {
        return mOfflineConfig.getQualityBandwith();
    }

    /**
     * Set the default quality bandwith to download
     *
     * @param value
     */
    public void setQualityBandwith(int value) {
        mOfflineConfig.setQualityBandwith(value);
    }

    /**
     * Get the default max memory that the sdk can use on the device
     *
     * @return
     */
    public long getMaxMemorySize() {
        return mOfflineConfig.getMaxMemorySize();
    }

    /**
     * Set the default max memory that the sdk can use on the device
     *
     * @param value
     */
    public void setMaxMemorySize(long value) {
        mOfflineConfig.setMaxMemorySize(value);
    }

    /**
     * Get the default wifi only mode for download
     *
     * @return
     */
    public boolean getWifiOnly() {
        return mOfflineConfig.getWifiOnly();
    }

    /**
     * Set the default wifi only mode for download
     *
     * @param value
     */
    public void setWifiOnly(boolean value) {
        mOfflineConfig.setWifiOnly(value);
    }

    /**
     * Get the default download mode to serial or concurrent for the sdk
     *
     * @return
     */
    public boolean getDownloadSerialMode() {
        return mOfflineConfig.getDownloadSerialMode();
    }

    /**
     * Set the default download mode to serial or concurrent for the sdk
     *
     * @param value
     */
    public void setDownloadSerialMode(boolean value) {
        mOfflineConfig.setDownloadSerialMode(value);
    }

    /**
     * Get the default status notification enable
     *
     * @return
     */
    public boolean getStatusNotification() {
        return mOfflineConfig.isStatusNotifEnable();
    }

    /**
     * Set the default status notification enable
     *
     * @param value
     */
    public void setStatusNotification(boolean value) {
        mOfflineConfig.setStatusNotifEnabled(value);
    }

    /**
     * Get the default status notification keep visible
     *
     * @return
     */
    public boolean getStatusNotificationKeepVisible() {
        return mOfflineConfig.isStatusNotifKeepVisibleEnable();
    }

    /**
     * Set the default status notification keep visible
     *
     * @param value
     */
    public void setStatusNotificationKeepVisible(boolean value) {
        mOfflineConfig.setStatusNotifKeepVisibleEnabled(value);
    }

    // ===========================================================
    // OfflineServer
    // ===========================================================

    protected OfflineServer getServer() {
        return mOfflineServer;
    }

    protected String getVideoLocalPath(String videoId) {
        // Stored data is cleaned before a local path is returned for playback.
        mDataCleaner.clean();
        return OfflinePathUtils.getOfflineVideoPath(mOfflineConfig, OfflinePathUtils.Type.Server, videoId);
    }

    // Video ids of the stored videos, sorted by their creation date
    private List<String> getAllVideoIds() {
        List<String> videoIds = new ArrayList<>();
        File contentDir = new File(OfflinePathUtils.getRootPath(mOfflineConfig, OfflinePathUtils.Type.Disc));
        if (contentDir.exists()) {
            TreeMap<Long, String> datesTree = new TreeMap<Long, String>();
            // listFiles returns null if the folder cannot be read, and asList then fails.
            for (File videoDir : Arrays.asList(contentDir.listFiles())) {
                // Folder names store the at sign as ".at."; it is turned back to rebuild the id.
                String videoId = videoDir.getName().replace(".at.", "@");
                try {
                    long longDate = Long.parseLong(FileUtils.getStringFromFile(OfflinePathUtils.getDatePath(mOfflineConfig, videoDir.getName().replace(".at.", "@"))));
                    // Keys are dates, so two videos with the same creation date keep only the last
                    // one read.
                    datesTree.put(longDate, videoId);
                } catch (Exception ex) {
                    Log.w(LOG_TAG, "Error when getting create date from video folder.", ex);
                    // Every folder whose date cannot be read is kept and listed first.
                    videoIds.add(videoId);
                }
            }
            // TreeMap iterates by ascending key, giving the oldest video first.
            for (Map.Entry<Long, String> entry : datesTree.entrySet()) {
                videoIds.add(entry.getValue());
            }
        }
        return videoIds;
    }
}
