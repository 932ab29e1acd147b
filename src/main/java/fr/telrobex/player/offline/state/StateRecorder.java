/*
 * Persists each offline video's download state as one colon-separated line in that video's state
 * file, and reads it back. writeStateOnDisc writes seven fields in a fixed order. The private
 * extract methods read those fields back by position, and each returns a fallback value when its
 * field is missing or cannot be parsed. Reads and writes both synchronize on FtvOffline.class, the
 * same lock used to create the singleton, so a read never interleaves with a write made through
 * this class. The public readers catch every error and return defaults (None, 0, -1 or null)
 * instead of throwing.
 */
package fr.telrobex.player.offline.state;

import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.utils.FileUtils;
import fr.telrobex.player.offline.utils.OfflinePathUtils;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.logger.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class StateRecorder {

    private static final String LOG_TAG = "StateRecorder";

    private final OfflineConfig mOfflineConfig;

    /**
     * Fields are all numbers, so no value ever contains this delimiter.
     */
    private static final String SEPARATOR = ":";

    /**
     * Stored by ordinal, so reordering or inserting constants changes the meaning of every state
     * file already on disc.
     */
    public enum DownloadState {
        Pending,
        Started,
        InProgress,
        Done,
        Paused,
        Failed
    }

    /**
     * Snapshot of every field in a state file. Done has already been resolved to Valid or Expired,
     * and any unreadable numeric field holds its extractor's fallback value.
     */
    public class VideoStateData {

        public final FtvOffline.VideoState state;
        public final int progress;
        public final long size;
        public final int qualityBandwidth;
        public final int errorCode;
        public final int segments;
        public final int total;
        public final long expireDateMs;


        public VideoStateData(FtvOffline.VideoState state, int progress, long size, int qualityBandwidth, int errorCode, int segments, int total, long expireDateMs) {
            this.state = state;
            this.progress = progress;
            this.size = size;
            this.qualityBandwidth = qualityBandwidth;
            this.errorCode = errorCode;
            this.segments = segments;
            this.total = total;
            this.expireDateMs = expireDateMs;
        }

    }

    // Singleton
    static volatile StateRecorder singleton;

    // Methods
    private StateRecorder(OfflineConfig offlineConfig) {
        this.mOfflineConfig = offlineConfig;
    }

    /**
     * Double-checked locking on the volatile field. Only the first call's config is kept, and
     * later calls return that instance whatever config they pass. A null config throws even after
     * the instance exists.
     */
    public static StateRecorder with(OfflineConfig offlineConfig) {
        if (offlineConfig == null) {
            throw new IllegalArgumentException("Config cannot be null.");
        }
        if (singleton == null) {
            synchronized (FtvOffline.class) {
                if (singleton == null) {
                    singleton = new StateRecorder(offlineConfig);
                }
            }
        }
        return singleton;
    }

    /**
     * A missing state file also ends in the catch block and yields None.
     */
    public FtvOffline.VideoState readVideoState(String videoId) {
        try {
            String[] data = getStateFileContent(videoId).split(SEPARATOR);
            return extractVideoState(data);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read state of offline video on disc, return Unknow.", e);
            return FtvOffline.VideoState.None;
        }
    }

    public int readVideoProgress(String videoId) {
        try {
            String[] data = getStateFileContent(videoId).split(SEPARATOR);
            return extractVideoProgress(data);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read progress of offline video on disc, return 0.", e);
            return 0;
        }
    }

    public long readVideoSizeOnDisc(String videoId) {
        try {
            String[] data = getStateFileContent(videoId).split(SEPARATOR);
            return extractVideoSizeOnDisc(data);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read size of offline video on disc, return -1.", e);
            return -1;
        }
    }

    /**
     * Reads the file once and decodes every field from that single read. Returns null when no
     * state file exists (logged only at verbose level) or when the read fails in any other way. A
     * file with missing fields still produces an object, filled with fallback values.
     */
    public VideoStateData getVideoStateData(String videoId) {
        try {
            String[] data = getStateFileContent(videoId).split(SEPARATOR);
            Log.v(LOG_TAG, "getVideoStateData videoId: " + videoId);

            return new VideoStateData(
                    extractVideoState(data),
                    extractVideoProgress(data),
                    extractVideoSizeOnDisc(data),
                    extractVideoQualityBandwidth(data),
                    extractErrorCode(data),
                    extractSegments(data),
                    extractTotal(data),
                    extractExpireDateMs(data)
            );
        } catch (FileNotFoundException e) {
            Log.v(LOG_TAG, "No file state data file found for this videoId: " + videoId);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read all data of offline video on disc, return null.", e);
        }
        return null;
    }

    public void writeStateOnDisc(String videoId, DownloadState state, int segments, int total, long size, int qualityBandwidth, long expireDateMs, int errorCode) {
        try {
            // Field order must match the indices the extract methods read: 0 state ordinal, 1
            // segments, 2 total, 3 size, 4 quality bandwidth, 5 expiry, 6 error code. Example:
            // Done, 10 of 10 segments, 5000 bytes, 800000, expiry 1000, error 0 gives
            // "3:10:10:5000:800000:1000:0".
            String dataToWrite =
                    state.ordinal() + SEPARATOR +
                            segments + SEPARATOR +
                            total + SEPARATOR +
                            size + SEPARATOR +
                            qualityBandwidth + SEPARATOR +
                            expireDateMs + SEPARATOR +
                            errorCode;
            synchronized (FtvOffline.class) {
                FileWriter fileWriter;
                Log.v(LOG_TAG, "Writing state on disc: [" + dataToWrite + "]");
                File stateFile = new File(OfflinePathUtils.getStatePath(mOfflineConfig, videoId));
                // A missing video directory marks the first write for this video. Only then does
                // the date file get written, holding the creation time in milliseconds; later
                // writes leave it untouched.
                if (!stateFile.getParentFile().exists()) {
                    stateFile.getParentFile().mkdirs();
                    fileWriter = new FileWriter(OfflinePathUtils.getDatePath(mOfflineConfig, videoId));
                    fileWriter.write(String.valueOf(System.currentTimeMillis()));
                    fileWriter.close();
                }
                //create and write to the file.
                fileWriter = new FileWriter(stateFile);
                fileWriter.write(dataToWrite);
                fileWriter.close();
                Log.v(LOG_TAG, "Write is done.");
            }

        } catch (IOException e) {
            Log.w(LOG_TAG, "Error when trying to write download state on disc, writing is aborded.", e);
        }
    }

    private FtvOffline.VideoState extractVideoState(String[] data) {
        try {
            // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException,
            // which is caught below and gives None.
            DownloadState downloadState = DownloadState.values()[Integer.parseInt(data[0])];
            switch (downloadState) {
                case Pending:
                    return FtvOffline.VideoState.Pending;
                case Started:
                    return FtvOffline.VideoState.Started;
                case InProgress:
                    return FtvOffline.VideoState.InProgress;
                case Done:
                    // Done is split by comparing the current date from CurrentDateUtil with the
                    // stored expiry. An unreadable expiry yields 0, so the video reads as Expired.
                    Date currentDate = CurrentDateUtil.getCurrentDate(mOfflineConfig.getContext());
                    return (currentDate.getTime() < extractExpireDateMs(data)) ? FtvOffline.VideoState.Valid : FtvOffline.VideoState.Expired;
                case Paused:
                    return FtvOffline.VideoState.Paused;
                case Failed:
                    return FtvOffline.VideoState.Failed;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read state of offline video on disc, return None.", e);
        }

        return FtvOffline.VideoState.None;
    }


    private int extractVideoProgress(String[] data) {

        try {
            // Parsed as floats so the percentage keeps its fraction before rounding: 3 of 8 gives
            // 37.5, rounded to 38. A total of 0 gives Infinity or NaN, which Math.round turns into
            // Integer.MAX_VALUE or 0 rather than throwing.
            float downloadedSegments = Float.parseFloat(data[1]);
            float totalSegments = Float.parseFloat(data[2]);
            return Math.round((downloadedSegments * 100) / totalSegments);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read progress of offline video on disc, retrun 0.", e);
            return 0;
        }
    }

    private int extractSegments(String[] data) {

        try {
            return Integer.parseInt(data[1]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read number of downloaded segments of offline video on disc, retrun 0.", e);
            return 0;
        }
    }

    private int extractTotal(String[] data) {

        try {
            return Integer.parseInt(data[2]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read total number of segments of offline video on disc, retrun 0.", e);
            return 0;
        }
    }

    /**
     * -1 marks an unknown size, distinct from a real size of 0.
     */
    private long extractVideoSizeOnDisc(String[] data) {
        try {
            return Long.parseLong(data[3]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read size of offline video on disc, return -1.", e);
            return -1;
        }
    }

    private int extractVideoQualityBandwidth(String[] data) {
        try {
            return Integer.parseInt(data[4]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read quality bandwidth of offline video on disc, return -1.", e);
            return -1;
        }
    }

    private long extractExpireDateMs(String[] data) {
        try {
            return Long.parseLong(data[5]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read expire date of offline video on disc, retrun 0.", e);
            return 0;
        }
    }

    private int extractErrorCode(String[] data) {
        try {
            return Integer.parseInt(data[6]);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to read error code of offline download video on disc, return -1.", e);
            return -1;
        }
    }

    /**
     * Holds the shared lock so this read cannot interleave with writeStateOnDisc. A missing file
     * surfaces as FileNotFoundException, which getVideoStateData handles separately from other
     * errors.
     */
    private String getStateFileContent(String videoId) throws Exception {
        synchronized (FtvOffline.class) {
            Log.v(LOG_TAG, "Reading state file from disc disc: " + videoId);
            String fileContent = FileUtils.getStringFromFile(OfflinePathUtils.getStatePath(mOfflineConfig, videoId));
            Log.v(LOG_TAG, "Read is done: [" + fileContent + "]");
            return fileContent;
        }
    }
}
