/*
 * Runs offline video downloads as an Android started service, driven by intents from the static
 * helpers that ask it to download, cancel or pause one video id. Each accepted download gets a
 * DownloadTask, tracked in a map keyed by video id under the DownloadService.class lock, and a
 * DownloadTaskListener that turns task callbacks into a state record on disk, local broadcasts and
 * optional notifications. Progress goes through a main-looper handler that keeps only the latest
 * real value and fills in simulated one-percent steps between values. The service enters the
 * foreground with a minimal notification when status notifications are off, or with a debounced
 * listener notification when they are on, and callbacks that end a download release the foreground
 * once no task remains.
 */
package fr.telrobex.player.offline.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.download.DownloadNotificationManager.NotificationAndId;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.offline.executor.FtvOfflineExecutor;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.offline.utils.DownloadUtils;
import fr.telrobex.player.util.ImageFtvUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

    private static final String LOG_TAG = "DownloadService";

    /**
     * Debounce window for foreground notification posts in onNotify: each new request removes the
     * pending post and schedules its own, so in a burst of requests spaced under 500 ms only the
     * last one reaches startForeground.
     */
    private static final long NOTIFICATION_MIN_INTERVAL = 500L; // in ms

    /**
     * Id of the minimal foreground notification posted in onStarted when status notifications are
     * off; it is the same for every video.
     */
    private static final int NOTIFICATION_SERVICE_FOREGROUND_DEFAULT_VALUE = 8888;

    /*
     * Intent value for Action
     */
    private static final String EXTRA_ACTION_DOWNLOAD = "DOWNLOAD";
    private static final String EXTRA_ACTION_CANCEL = "CANCEL";
    private static final String EXTRA_ACTION_PAUSE = "PAUSE";

    /*
     * Name of the different extras for intent values
     */
    private static final String EXTRA_ACTION = "fr.telrobex.player.offline.download.DownloadService.EXTRA_ACTION";
    private static final String EXTRA_PARAM_VIDEO_ID = "fr.telrobex.player.offline.download.DownloadService.EXTRA_PARAM_VIDEO_ID";
    private static final String EXTRA_PARAM_EXPIRE_DATE_MS = "fr.telrobex.player.offline.download.DownloadService.EXTRA_PARAM_EXPIRE_DATE_MS";
    private static final String EXTRA_PARAM_QUALITY_BANDWIDTH = "fr.telrobex.player.offline.download.DownloadService.EXTRA_PARAM_QUALITY_BANDWIDTH";

    /**
     * Optional PendingIntent forwarded to DownloadNotificationManager; onStartCommand reads it
     * only when the extra is present and passes null otherwise.
     */
    private static final String EXTRA_PARAM_NOTIF_INTENT = "fr.telrobex.player.offline.download.DownloadService.EXTRA_PARAM_NOTIF_INTENT";

    /**
     * Running tasks keyed by video id, one per id; download, cancel, pause and onNotify touch it
     * under the DownloadService.class lock, and the paused, succeeded and error callbacks remove
     * their own entry.
     */
    private final Map<String, DownloadTask> mCurrentTasks = new HashMap<>();

    /**
     * Id of the notification onNotify has scheduled as foreground, or 0 when none; shared by all
     * listeners, so one download's notification holds the foreground until a non-foreground notify
     * resets it.
     */
    private int mOnGoingForegroundNotifId = 0;


    /*
     * Static helpers
     */

    public static Intent getDownloadIntent(Context context, String videoId, long expireDateMs,
                                           int qualityBandwidth, PendingIntent pendingIntent) {
        // Builds the start intent for a download; expire date and bandwidth are read back in
        // onStartCommand with -1 as the default when missing.
        Intent intent = new Intent(context, DownloadService.class);

        // The data URI embeds the video id and the current time, so two download intents for the
        // same video differ under Intent.filterEquals; the same URI is set on every broadcast the
        // listener sends for this download.
        Uri uri = Uri.parse("ftvoffline:" + videoId + ":" + System.currentTimeMillis());
        intent.setData(uri);
        intent.putExtra(EXTRA_ACTION, EXTRA_ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_PARAM_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_PARAM_EXPIRE_DATE_MS, expireDateMs);
        intent.putExtra(EXTRA_PARAM_QUALITY_BANDWIDTH, qualityBandwidth);

        intent.putExtra(EXTRA_PARAM_NOTIF_INTENT, pendingIntent);

        return intent;
    }

    public static Intent getCancelIntent(Context context, String videoId) {
        // Cancel and pause intents carry only the action and video id; the task is found in
        // mCurrentTasks by that id, and nothing happens when none is registered.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_ACTION, EXTRA_ACTION_CANCEL);
        intent.putExtra(EXTRA_PARAM_VIDEO_ID, videoId);
        return intent;
    }

    public static Intent getPauseIntent(Context context, String videoId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_ACTION, EXTRA_ACTION_PAUSE);
        intent.putExtra(EXTRA_PARAM_VIDEO_ID, videoId);
        return intent;
    }


    /*
     * Service life cycle
     */

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null; the service is only driven by start intents built
        // with the helpers above.
        Log.v(LOG_TAG, "onBind: " + intent);
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(LOG_TAG, "onStartCommand: " + intent + " - flags: " + flags + " - startId: " + startId);
        // A null intent comes from the system restarting a sticky service after its process was
        // killed; all notifications posted by the app are then cancelled.
        if (intent == null) {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Log.v(LOG_TAG, "onStartCommand: " + mCurrentTasks.size());
        } else {
            boolean hasAction = intent.hasExtra(EXTRA_ACTION);
            boolean hasVideoId = intent.hasExtra(EXTRA_PARAM_VIDEO_ID);
            // Intents missing either the action or the video id are ignored, as is any unknown
            // action value.
            if (hasAction && hasVideoId) {
                String videoId = intent.getStringExtra(EXTRA_PARAM_VIDEO_ID);
                switch (intent.getStringExtra(EXTRA_ACTION)) {
                    case EXTRA_ACTION_DOWNLOAD:
                        PendingIntent pendingIntent = null;
                        if (intent.hasExtra(EXTRA_PARAM_NOTIF_INTENT)) {
                            pendingIntent =
                                    intent.getParcelableExtra(EXTRA_PARAM_NOTIF_INTENT);
                        }

                        // The data URI from getDownloadIntent is handed on untouched; a missing
                        // expire date or bandwidth arrives as -1.
                        download(intent.getData(),
                                videoId,
                                intent.getLongExtra(EXTRA_PARAM_EXPIRE_DATE_MS, -1),
                                intent.getIntExtra(EXTRA_PARAM_QUALITY_BANDWIDTH, -1),
                                pendingIntent);
                        break;
                    case EXTRA_ACTION_CANCEL:
                        cancel(videoId);
                        break;
                    case EXTRA_ACTION_PAUSE:
                        pause(videoId);
                        break;
                    default:
                        break;
                }
            }
        }
        // Returns the base Service result, a sticky mode, which leads to the null-intent branch
        // above after a restart.
        return super.onStartCommand(intent, flags, startId);
    }


    /*
     * Download / cancel actions
     */

    private void download(Uri data, String videoId, long expireDateTimeMs, int qualityBandwidth,
                          PendingIntent pendingIntent) {
        Log.v(LOG_TAG, "Download on device: " + videoId);
        OfflineConfig offlineConfig = OfflineConfig.obtain(getApplicationContext());

        // Without status notifications the listener gets a null notification manager, and every
        // listener path checks for null before notifying; onStarted then falls back to its own
        // minimal foreground notification.
        DownloadNotificationManager downloadNotificationManager = null;
        if (offlineConfig.isStatusNotifEnable()) {
            downloadNotificationManager = new DownloadNotificationManager(offlineConfig.getContext(),
                    videoId, pendingIntent);
        }

        // The listener is built before the lock so that a rejected duplicate request still has one
        // to report its error through.
        DownloadTaskListener listener =
                new DownloadTaskListener(offlineConfig, downloadNotificationManager, data, videoId);

        try {
            // Prepare task
            synchronized (DownloadService.class) {
                // A second download for a video already in the map is rejected; the flag keeps
                // onError from marking that video Failed on disk and from removing the running
                // task's map entry.
                if (mCurrentTasks.containsKey(videoId)) {
                    listener.mAlreadyRunning = true;
                    throw new FtvOfflineException(FtvOfflineError.DownloadInProgressError);
                }

                DownloadTask task =
                        new DownloadTask(getApplicationContext(), offlineConfig, videoId,
                                expireDateTimeMs, qualityBandwidth, listener);
                // Registering the task inside the same lock as the check makes check and insert
                // one step, so two requests for one id cannot both register a task.
                mCurrentTasks.put(videoId, task);
            }

            // Execute task
            Log.v(LOG_TAG, "Execute download task: " + videoId);
            // The configuration picks between the serial executor and the thread pool executor
            // from FtvOfflineExecutor.
            mCurrentTasks.get(videoId).executeOnExecutor(
                    offlineConfig.getDownloadSerialMode() ?
                            FtvOfflineExecutor.DOWNLOAD_SERIAL_EXECUTOR
                            : FtvOfflineExecutor.DOWNLOAD_THREAD_POOL_EXECUTOR);

        } catch (FtvOfflineException e) {
            Log.w(LOG_TAG, "Error on downloading video.", e);
            // Setup failures reach clients through the same error path as task failures: a
            // broadcast, plus a Failed state on disk unless the video is already downloading.
            listener.onError(e, -1, -1, -1);
        } catch (Exception e) {
            // Any other exception is wrapped as an unknown download error so the listener still
            // sends the error broadcast and writes the Failed state.
            Log.w(LOG_TAG, "Error on downloading video.", e);
            listener.onError(new FtvOfflineException(FtvOfflineError.DownloadUnknowError, e), -1, -1, -1);
        }
    }

    private void cancel(String videoId) {
        Log.v(LOG_TAG, "Cancel download (" + videoId + ")");
        synchronized (DownloadService.class) {
            // The entry is removed before the task is cancelled, so the id is free for a new
            // download request right away.
            if (mCurrentTasks.containsKey(videoId)) {
                DownloadTask task = mCurrentTasks.remove(videoId);
                task.cancel(false);
            }
        }
    }

    private void pause(String videoId) {
        Log.v(LOG_TAG, "Pause download (" + videoId + ")");
        synchronized (DownloadService.class) {
            if (mCurrentTasks.containsKey(videoId)) {
                // Pause also drops the entry up front; onPaused checks the map again, so its own
                // removal finds nothing when the pause came through here.
                DownloadTask task = mCurrentTasks.remove(videoId);
                task.pauseDownload();
            }
        }
    }


    /*
     * Listener on download events
     */

    private class DownloadTaskListener implements DownloadTask.Listener {

        private final OfflineConfig mOfflineConfig;
        private final LocalBroadcastManager mBroadcastManager;
        private final DownloadNotificationManager mNotificationManager;
        private final StateRecorder mStateRecorder;
        /**
         * One progress handler per listener, so stopping it only clears this video's queued
         * progress and simulated ticks.
         */
        private final DownloadProgressHandler mDownloadProgressHandler;
        /**
         * Created on the thread that builds the listener, which for onStartCommand is the main
         * thread, so the delayed notification posts run on its looper.
         */
        private final Handler mNotificationHandler;
        private final Uri mData;
        private final String mVideoId;

        /**
         * Both stay -1 until onInit reports the task's values; any state record or broadcast sent
         * before that carries -1.
         */
        private long mExpireDateTimeMs = -1L;
        private int mQualityBandwidth = -1;

        /**
         * Set by download() on a duplicate request before its error is reported.
         */
        private boolean mAlreadyRunning = false;

        public DownloadTaskListener(OfflineConfig offlineConfig,
                                    DownloadNotificationManager downloadNotificationManager,
                                    Uri data, String videoId) {
            Context context = offlineConfig.getContext();
            mBroadcastManager = LocalBroadcastManager.getInstance(context);
            mOfflineConfig = offlineConfig;
            mNotificationManager = downloadNotificationManager;
            mStateRecorder = StateRecorder.with(offlineConfig);
            mDownloadProgressHandler = new DownloadProgressHandler(this);
            mNotificationHandler = new Handler();
            mData = data;
            mVideoId = videoId;
        }


        /**
         * Records the expire date and bandwidth the task settled on; later state writes and
         * broadcasts use them.
         */
        @Override
        public void onInit(String videoId, long expireDateTimeMs, int qualityBandwidth) {
            mExpireDateTimeMs = expireDateTimeMs;
            mQualityBandwidth = qualityBandwidth;
        }

        /**
         * Status callbacks follow one order: write the state record on disk, then broadcast an
         * intent with the video id, state, bandwidth, size and a progress percent computed from
         * the playlist counts.
         */
        @Override
        public void onPending(int playlistsDownloaded, int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onPending: " + mVideoId);

                writeStateOnDisc(StateRecorder.DownloadState.Pending, playlistsDownloaded,
                        playlistsTotal, size, mExpireDateTimeMs, -1);

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_PENDING");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.Pending);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS",
                        DownloadUtils.getProgressPercent(playlistsDownloaded, playlistsTotal));
                mBroadcastManager.sendBroadcast(intent);
            } catch (Exception e) {
                // Listener callbacks catch and log any exception, so a failing broadcast, state
                // write or notification never propagates into the download task.
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        @Override
        public void onStarted(int playlistsDownloaded, int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onStarted: " + mVideoId);
                writeStateOnDisc(StateRecorder.DownloadState.Started, playlistsDownloaded,
                        playlistsTotal, size, mExpireDateTimeMs, -1);

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_STARTED");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.Started);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS",
                        DownloadUtils.getProgressPercent(playlistsDownloaded, playlistsTotal));

                mBroadcastManager.sendBroadcast(intent);

                // When status notifications are on, the foreground notification comes instead from
                // onRetrieveContent through onNotify.
                if (!mOfflineConfig.isStatusNotifEnable()) {
                    // Without status notifications, run in foreground with a minimal notification
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(getApplicationContext(),
                                    DownloadUtils.getNotificationChannelId(getApplicationContext()));

                    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                    startForeground(NOTIFICATION_SERVICE_FOREGROUND_DEFAULT_VALUE,
                            notificationBuilder.build());
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        /**
         * Fills in the notification title and, when present, the image URI, then posts the
         * prepared notification as the foreground one; nothing happens without a notification
         * manager.
         */
        @Override
        public void onRetrieveContent(InfoOeuvre infoOeuvre) {
            try {
                Log.v(LOG_TAG, "Listener onRetrieveContent: " + mVideoId);
                if (mNotificationManager != null) {
                    mNotificationManager.setVideoTitle(infoOeuvre.getTitle());

                    if (!TextUtils.isEmpty(infoOeuvre.getImage())) {
                        mNotificationManager.setVideoImageUri(
                                ImageFtvUtils.getImageUri(infoOeuvre.getImage()));
                    }

                    NotificationAndId notif = mNotificationManager.onPrepare();
                    onNotify(notif, true);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        @Override
        public void onPaused(int playlistsDownloaded, int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onPaused: " + mVideoId);
                // Stopping the progress handler first keeps queued progress or simulated ticks
                // from being broadcast after the paused state.
                mDownloadProgressHandler.stop();

                writeStateOnDisc(StateRecorder.DownloadState.Paused, playlistsDownloaded,
                        playlistsTotal, size, mExpireDateTimeMs, -1);

                if (mCurrentTasks.containsKey(mVideoId)) {
                    DownloadTask task = mCurrentTasks.remove(mVideoId);
                    task.cancel(false);
                }

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_PAUSED");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.Paused);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS",
                        DownloadUtils.getProgressPercent(playlistsDownloaded, playlistsTotal));

                mBroadcastManager.sendBroadcast(intent);
                // Pause, cancel and error notifications are only shown when isNotify() holds; the
                // success notification needs only a non-null manager.
                if (mNotificationManager != null && mNotificationManager.isNotify()) {
                    NotificationAndId notif = mNotificationManager.onPaused();
                    onNotify(notif, false);
                }

                // With status notifications off, the minimal foreground from onStarted is dropped
                // once no task remains; stopForeground(false) leaves the notification itself on
                // screen.
                if (!mOfflineConfig.isStatusNotifEnable() && mCurrentTasks.size() == 0) {
                    stopForeground(false);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        /**
         * Unlike the other callbacks, progress writes state right away but hands the intent, still
         * without EXTRA_PROGRESS, to the progress handler, which adds the percent, broadcasts it
         * and may interpolate values.
         */
        @Override
        public void onProgress(int playlistsDownloaded, int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onProgress: " + mVideoId);

                writeStateOnDisc(StateRecorder.DownloadState.InProgress, playlistsDownloaded,
                        playlistsTotal, size, mExpireDateTimeMs, -1);

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_PROGRESS");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.InProgress);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);

                mDownloadProgressHandler.onProgress(intent, playlistsDownloaded, playlistsTotal);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        /**
         * Success records the download as Done with downloaded set to total and the expire date
         * taken from the finished video, not the value from onInit.
         */
        @Override
        public void onSucceed(FtvVideoOffline ftvVideoOffline, int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onSucceed: " + ftvVideoOffline);
                mDownloadProgressHandler.stop();
                if (ftvVideoOffline != null) {
                    writeStateOnDisc(StateRecorder.DownloadState.Done, playlistsTotal,
                            playlistsTotal, size, ftvVideoOffline.getExpireDate().getTime(), -1);

                    if (mCurrentTasks.containsKey(ftvVideoOffline.value)) {
                        DownloadTask task = mCurrentTasks.remove(ftvVideoOffline.value);
                        task.cancel(false);
                    }

                    Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_SUCCEED");
                    intent.setData(mData);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO", ftvVideoOffline);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", ftvVideoOffline.value);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.Valid);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);
                    // Progress is reported as a flat 100 and the state as Valid rather than a
                    // download state.
                    intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS", 100);

                    mBroadcastManager.sendBroadcast(intent);
                }

                // The success notification is sent even when the video is null, in which case no
                // state or broadcast was written.
                if (mNotificationManager != null) {
                    NotificationAndId notif = mNotificationManager.onSucceed();
                    onNotify(notif, false);
                }

                if (!mOfflineConfig.isStatusNotifEnable() && mCurrentTasks.size() == 0) {
                    stopForeground(false);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        /**
         * Cancellation writes no state on disk, reports state None and does not touch the task
         * map.
         */
        @Override
        public void onCanceled() {
            try {
                Log.v(LOG_TAG, "Listener onCanceled: " + mVideoId);
                mDownloadProgressHandler.stop();

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_CANCELED");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.None);

                mBroadcastManager.sendBroadcast(intent);

                if (mNotificationManager != null && mNotificationManager.isNotify()) {
                    NotificationAndId notif = mNotificationManager.onCancel();
                    onNotify(notif, false);
                }

                if (!mOfflineConfig.isStatusNotifEnable() && mCurrentTasks.size() == 0) {
                    stopForeground(false);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        @Override
        public void onError(FtvOfflineException exception, int playlistsDownloaded,
                            int playlistsTotal, long size) {
            try {
                Log.v(LOG_TAG, "Listener onError: " + mVideoId, exception);
                mDownloadProgressHandler.stop();

                // For a duplicate request only the broadcast and notification go out; otherwise a
                // Failed record carrying the error code as reason is written and the video's map
                // entry is removed.
                if (!mAlreadyRunning) {
                    writeStateOnDisc(StateRecorder.DownloadState.Failed, playlistsDownloaded,
                            playlistsTotal, size, mExpireDateTimeMs, exception.getErrorCode());

                    if (mCurrentTasks.containsKey(mVideoId)) {
                        mCurrentTasks.remove(mVideoId);
                    }
                }

                Intent intent = new Intent("fr.telrobex.player.offline.ACTION_ON_DONWLOAD_ERROR");
                intent.setData(mData);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_VIDEO_ID", mVideoId);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_STATE", FtvOffline.VideoState.Failed);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_QUALITY_BANDWIDTH", mQualityBandwidth);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_SIZE", size);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS",
                        DownloadUtils.getProgressPercent(playlistsDownloaded, playlistsTotal));

                intent.putExtra("fr.telrobex.player.offline.EXTRA_EXCEPTION", exception);
                intent.putExtra("fr.telrobex.player.offline.EXTRA_ERROR_CODE", exception.getErrorCode());

                mBroadcastManager.sendBroadcast(intent);

                if (mNotificationManager != null && mNotificationManager.isNotify()) {
                    NotificationAndId notif = mNotificationManager.onError();
                    onNotify(notif, false);
                }

                if (!mOfflineConfig.isStatusNotifEnable() && mCurrentTasks.size() == 0) {
                    stopForeground(false);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on download task listener.", e);
            }
        }

        private LocalBroadcastManager getBroadcastManager() {
            return mBroadcastManager;
        }

        private DownloadNotificationManager getNotificationManager() {
            return mNotificationManager;
        }

        /**
         * Posts a notification either as foreground or as final: a foreground one only claims the
         * foreground when none is held, and a final one releases the claim and, once no task is
         * left, is passed to startForeground and then stopForeground(false) so it stays on screen
         * detached from the service.
         */
        private void onNotify(final NotificationAndId notificationAndId, boolean isForeground) {
            if (notificationAndId != null) {
                if (isForeground) {
                    synchronized (DownloadService.class) {
                        if (mOnGoingForegroundNotifId == 0) {
                            mOnGoingForegroundNotifId = notificationAndId.id;
                            // Clearing pending posts and delaying by NOTIFICATION_MIN_INTERVAL
                            // coalesces rapid requests; only this listener's handler is cleared.
                            mNotificationHandler.removeCallbacksAndMessages(null);

                            mNotificationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startForeground(notificationAndId.id, notificationAndId.notification);
                                }
                            }, NOTIFICATION_MIN_INTERVAL);
                        }
                    }
                } else {
                    synchronized (DownloadService.class) {
                        // Resetting the id lets the next foreground request from any listener,
                        // such as another download's progress, claim the foreground.
                        mOnGoingForegroundNotifId = 0;
                        if (mCurrentTasks.size() == 0) {
                            mNotificationHandler.removeCallbacksAndMessages(null);

                            mNotificationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startForeground(notificationAndId.id, notificationAndId.notification);
                                    // Ensure that we have cancel foreground for this notification
                                    stopForeground(false);
                                }
                            }, NOTIFICATION_MIN_INTERVAL);
                        } else {
                            // While other tasks still run, the foreground is left alone and the
                            // final notification is only duplicated through the notification
                            // manager when keep-visible is enabled.
                            if (mOfflineConfig.isStatusNotifKeepVisibleEnable()) {
                                // Notify using notification manager (from progress value to success or error status for example)
                                mNotificationManager.duplicate(notificationAndId);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adds the video id and current bandwidth to every state record; reason is the error code
         * for Failed and -1 otherwise.
         */
        private void writeStateOnDisc(StateRecorder.DownloadState state, int playlistsDownloaded,
                                      int playlistsTotal, long size, long expireDateTimeMs, int reason) {
            mStateRecorder.writeStateOnDisc(mVideoId, state, playlistsDownloaded,
                    playlistsTotal, size, mQualityBandwidth, expireDateTimeMs, reason);
        }
    }


    /**
     * Handler publishing download progress and simulating intermediate percent values between updates
     */
    private static class DownloadProgressHandler extends Handler {

        /**
         * Message kinds: a real progress value from the task, and a simulated one-percent tick
         * between real values.
         */
        private static final int PUBLISH_PROGRESS = 1;
        private static final int INTERVAL_SIMULATE = 2;

        private final DownloadTaskListener mDownloadTaskListener;

        /**
         * Delivery time of the last real publish and the delay between simulated ticks computed
         * from it; both persist across messages, so the first real value never schedules
         * simulation.
         */
        private long mLastWhenPublish = 0L;
        private long mTempInterval;

        public DownloadProgressHandler(DownloadTaskListener downloadTaskListener) {
            // Bound to the main looper, so all publishing, including broadcasts and notifications,
            // happens on the main thread whatever thread reports progress.
            super(Looper.getMainLooper());
            mDownloadTaskListener = downloadTaskListener;
        }

        public void onProgress(Intent intent, int playlistsDownloaded, int playlistsTotal) {
            // Only the latest real progress waits in the queue; an older one not yet handled is
            // replaced.
            if (hasMessages(PUBLISH_PROGRESS)) {
                removeMessages(PUBLISH_PROGRESS);
            }
            sendMessage(obtainMessage(PUBLISH_PROGRESS, playlistsDownloaded, playlistsTotal, intent));
        }

        public void stop() {
            // Both simulated ticks and a queued real PUBLISH_PROGRESS message are dropped.
            removeMessages(PUBLISH_PROGRESS);
            removeMessages(INTERVAL_SIMULATE);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PUBLISH_PROGRESS:
                        // A real value removes any simulated ticks still queued, so ticks from the
                        // previous interval never follow it.
                        removeMessages(INTERVAL_SIMULATE);
                        int percent = DownloadUtils.getProgressPercent(msg.arg1, msg.arg2);
                        onProgressDownloadPercentValue((Intent) msg.obj, percent);

                        // Simulation runs only for fewer than 100 playlists, where each playlist
                        // is at least one percent; for 100 or more, 100 / total would be 0.
                        if (msg.arg2 < 100) {
                            if (msg.arg1 < msg.arg2) {
                                if (mLastWhenPublish > 0) {
                                    // Example: 20 playlists give percentStep 5; if 10000 ms passed
                                    // since the last publish, ticks come every 2000 ms, starting
                                    // from arg1 = percent with arg2 = 4.
                                    int percentStep = 100 / msg.arg2;
                                    mTempInterval = (msg.getWhen() - mLastWhenPublish) / percentStep;
                                    sendMessageDelayed(obtainMessage(INTERVAL_SIMULATE, percent, percentStep - 1, msg.obj),
                                            mTempInterval);
                                }
                                // The time is recorded only while the download is unfinished, so
                                // the last real value leaves the stored time from the one before
                                // it.
                                mLastWhenPublish = msg.getWhen();
                            }
                        }
                        break;
                    case INTERVAL_SIMULATE:
                        // Each tick publishes one percent more and schedules the next until arg2
                        // reaches 0; from arg2 = 4 that is five ticks, percent+1 through
                        // percent+5, spread over about the measured interval.
                        onProgressDownloadPercentValue((Intent) msg.obj, msg.arg1 + 1);
                        if (msg.arg2 > 0) {
                            sendMessageDelayed(obtainMessage(INTERVAL_SIMULATE, msg.arg1 + 1, msg.arg2 - 1, msg.obj),
                                    mTempInterval);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error on dwonlaod progress handler.", e);
            }
        }

        /**
         * Reuses the intent from onProgress, overwriting its progress extra before each broadcast,
         * then sends the percent out of 100 to the notification manager and posts the result as a
         * foreground notification.
         */
        public void onProgressDownloadPercentValue(Intent intent, int percent) {
            intent.putExtra("fr.telrobex.player.offline.EXTRA_PROGRESS", percent);

            mDownloadTaskListener.getBroadcastManager().sendBroadcast(intent);

            if (mDownloadTaskListener.getNotificationManager() != null) {
                NotificationAndId notif = mDownloadTaskListener.getNotificationManager().onProgress(percent, 100);
                mDownloadTaskListener.onNotify(notif, true);
            }
        }

    }

}
