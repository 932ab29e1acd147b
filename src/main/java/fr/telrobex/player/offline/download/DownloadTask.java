package fr.telrobex.player.offline.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.playlist.scheduler.ContentRetriever;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.offline.FtvOffline;
import fr.telrobex.player.offline.FtvVideoLocalHls;
import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.exception.FtvOfflineError;
import fr.telrobex.player.offline.exception.FtvOfflineException;
import fr.telrobex.player.offline.model.OfflineData;
import fr.telrobex.player.offline.state.StateRecorder;
import fr.telrobex.player.offline.utils.ConnectivityUtils;
import fr.telrobex.player.offline.utils.FileUtils;
import fr.telrobex.player.offline.utils.OfflinePathUtils;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.ImageFtvUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.geo.GeoResult;
import fr.telrobex.player.webservice.model.gio.Content;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.gio.ContentExtractVideoHelper;
import fr.telrobex.player.webservice.service.gio.ContentHelper;
import fr.telrobex.player.webservice.service.gio.ContentWebService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background task that downloads one video for offline play: it fetches the content description,
 * picks a stream, saves the playlists and the content on disc, then downloads each segment.
 * Progress is reported through a Listener, and a task made from a Paused or Failed state resumes
 * at the recorded segment.
 */
public class DownloadTask extends AsyncTask<Void, Void, FtvVideoOffline> {

    private static final String LOG_TAG = DownloadTask.class.getSimpleName();
    private static final String SYSTEM_LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Matches the digits of the BANDWIDTH attribute, wherever it is placed on the line.
     */
    private static final Pattern BANDWIDTH_PATTERN = Pattern.compile("BANDWIDTH=(\\d+)");
    /**
     * Default country code used if the geo request fails.
     */
    private static final String DEFAULT_COUNTRY_CODE = "FR";

    /**
     * The media to download.
     */
    private final String mVideoId;

    /**
     * Configuration for offline use.
     */
    private final OfflineConfig mOfflineConfig;
    /**
     * Context of the application.
     */
    private final Context mContext;
    /**
     * Current FtvPlayer environment.
     */
    private final FtvPlayerConfiguration.Environment mEnvironment;
    /**
     * The folder to store content, used when computing size occuped on disc.
     */
    private final File mOfflineFolder;
    /**
     * Max size for all contents on disc, this value cannot be reached during downloading operation.
     */
    private final long mMaxStorageFolderSize;
    /**
     * Listener to check event on this task.
     */
    private final Listener mListener;
    /**
     * Default listener used as {@link #mListener} when none is given.
     */
    private final Listener mDefaultLogListener = new Listener() {
        @Override
        public void onInit(String videoId, long expireDateTimeMs, int qualityBandwidth) {
            Log.v(LOG_TAG, "onInit: " + mVideoId);
        }

        @Override
        public void onPending(int downloadSegment, int totalSegments, long size) {
            Log.v(LOG_TAG, "onPending: " + mVideoId);
        }

        @Override
        public void onStarted(int downloadSegment, int totalSegments, long size) {
            Log.v(LOG_TAG, "onStarted: " + mVideoId);
        }

        @Override
        public void onRetrieveContent(InfoOeuvre content) {
            Log.v(LOG_TAG, "onRetrieveContent: " + mVideoId);
        }

        @Override
        public void onPaused(int downloadSegment, int totalSegments, long size) {
            Log.v(LOG_TAG, "onPaused: " + mVideoId);
        }

        @Override
        public void onProgress(int downloadSegment, int totalSegments, long size) {
            Log.v(LOG_TAG, "onPending: " + mVideoId);
        }

        @Override
        public void onSucceed(FtvVideoOffline video, int totalSegments, long size) {
            Log.v(LOG_TAG, "onSucceed: " + mVideoId);
        }

        @Override
        public void onError(FtvOfflineException exception, int downloadSegment, int totalSegments, long size) {
            Log.v(LOG_TAG, "onError: " + mVideoId);
        }

        @Override
        public void onCanceled() {
            Log.v(LOG_TAG, "onCanceled: " + mVideoId);
        }
    };
    /**
     * Indicate if the current task has been paused.
     */
    private boolean mHasBeenPaused = false;
    /**
     * Size occuped by current video on disc in bytes, used when error occures or onPaused call.
     */
    private long mSizeOnDisc = 0;
    /**
     * Number of segments, used when error occures or onPaused call.
     */
    private int mNumberSegments = 0;
    /**
     * Current downloading segment, used when error occures or onPaused call.
     */
    private int mSegmentIndex = 0;
    /**
     * Expiration date set by the user, -1 means expiration date get from GIO.
     */
    private final long mExpireDateTimeMs;
    /**
     * Quality bandwidth set by the user. -1 means default value from {@link OfflineConfig}.
     */
    private final int mQualityBandwidth;

    public DownloadTask(Context context, OfflineConfig offlineConfig, String videoId,
                        long expireDateTimeMs, int qualityBandwidth, Listener listener) {
        Log.v(LOG_TAG, "DownloadTask constructor - videoId: " + videoId);
        mContext = context;
        mOfflineConfig = offlineConfig;
        mVideoId = videoId;
        // A null listener is replaced by one that only logs, so the listener calls below never
        // need a null check.
        mListener = listener != null ? listener : mDefaultLogListener;
        // Falls back to PROD when the player configuration has not been initialised.
        mEnvironment = FtvPlayerConfiguration.getInstance() != null ? FtvPlayerConfiguration.getInstance().getEnvironment() : FtvPlayerConfiguration.Environment.PROD;
        mExpireDateTimeMs = expireDateTimeMs;
        mQualityBandwidth = qualityBandwidth;
        mMaxStorageFolderSize = mOfflineConfig.getMaxMemorySize();
        mOfflineFolder = new File(OfflinePathUtils.getRootPath(mOfflineConfig, OfflinePathUtils.Type.Disc));

        final StateRecorder.VideoStateData videoState = StateRecorder.with(mOfflineConfig).getVideoStateData(mVideoId);
        // Only Paused and Failed states resume, so any other state restarts from segment zero with
        // zero size.
        if (videoState != null && (videoState.state == FtvOffline.VideoState.Paused || videoState.state == FtvOffline.VideoState.Failed)) {
            // video already on device, restart state values if error or paused then resume download if needed
            mSegmentIndex = Math.max(0, videoState.segments);
            mNumberSegments = videoState.total;
            mSizeOnDisc = videoState.size;
        }
        mListener.onInit(mVideoId, mExpireDateTimeMs, mQualityBandwidth);
        mListener.onPending(mSegmentIndex, mNumberSegments, mSizeOnDisc);
    }

    @Override
    protected FtvVideoOffline doInBackground(Void... params) {
        Log.v(LOG_TAG, "DownloadTask doInBackground - videoId: " + mVideoId);
        try {
            // A task paused before it starts still reports onStarted, then returns null so
            // onPostExecute reports onPaused.
            mListener.onStarted(mSegmentIndex, mNumberSegments, mSizeOnDisc);

            if (mHasBeenPaused) {
                return null;
            }

            // Check general access
            ConnectivityUtils.checkConnectivity(mContext, mOfflineConfig);
            checkStorageSpaceValidity();

            // Geo operation
            String countryCode = DEFAULT_COUNTRY_CODE;
            // Any failure of the geo lookup, including a null part of the response, is logged and
            // the default country code is kept.
            try {
                final GeoResult geoResult = new GeoWebService.Builder().getService(mContext, mEnvironment)
                        .getEdgeScape().execute().body();
                if (!TextUtils.isEmpty(geoResult.getReponse().getGeoInfo().getCountryCode())) {
                    countryCode = geoResult.getReponse().getGeoInfo().getCountryCode();
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when getting geocode from service, use default code instead: " + DEFAULT_COUNTRY_CODE, e);
            }

            // Download GIO content
            Log.v(LOG_TAG, "Call GetInfoOeuvre services : " + mVideoId);
            final String diffusionId = ContentHelper.extractDiffusionId(mVideoId);
            final String catalog = ContentHelper.extractCatalog(mVideoId);
            // Fails early when no catalog can be read from the id, before any web service is
            // called.
            if (TextUtils.isEmpty(catalog)) {
                throw new FtvPlayerException(FtvPlayerError.GioUnknowCatalogError, null, "video id :" + mVideoId);
            }
            final ContentWebService webservice = new ContentWebService.Builder().getService(mContext, mEnvironment);
            final Content content = (Content) ContentRetriever.getInfoOeuvreFromResponse(webservice.getInfosOeuvre(diffusionId, catalog).execute(), false);
            mListener.onRetrieveContent(content);

            // Select the video in GIO content
            final Video gioVideo = ContentExtractVideoHelper.extract(
                    content,
                    CurrentDateUtil.getCurrentDate(mContext).getTime(),
                    countryCode,
                    RendererType.MediaPlayer);

            // Try to download image if present
            if (!TextUtils.isEmpty(content.getImage())) {
                // The image is optional, so a failed image download is logged and does not stop
                // the video download.
                try {
                    final String imageUrl = ImageFtvUtils.getCompleteImageUrl(content.getImage());
                    final String destinationPath = OfflinePathUtils.getOfflineVideoImagePath(mOfflineConfig, mVideoId);
                    final File file = downloadFile(imageUrl, destinationPath);
                    // The content keeps the local file path, so the description written to disc
                    // points at the stored image.
                    content.setImage(file.getAbsolutePath());
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error when downloading content image.", e);
                }
            }

            // Check download condition on gio content
            if (!gioVideo.isDroitsHorsConnexion()) {
                throw new FtvOfflineException(FtvOfflineError.DownloadNotAuthorizeError);
            }

            // Get default expire date
            final long endTimeStamp = gioVideo.getPlageOuvertures().get(gioVideo.getPlageOuvertures().size() - 1).getFin();
            long expireDateTimeMs = endTimeStamp * 1000;
            // Any value of 0 or more set by the user replaces the date taken from the content.
            if (mExpireDateTimeMs > -1) {
                // User set expire date
                expireDateTimeMs = mExpireDateTimeMs;
            }

            // Save gio content on disc
            final OfflineData offlineData = new OfflineData(mVideoId, content, expireDateTimeMs);
            // The content is written before the segments, so paused or failed downloads still keep
            // their content on disc.
            writeGioContentOnDisc(offlineData);

            // Download segments
            final List<String> urls = extractSegmentUrls(gioVideo.getUrl());
            // The list is built again on each run, and mSegmentIndex, which may come from a saved
            // state, picks up from where the download stopped.
            mNumberSegments = urls.size();
            Log.v(LOG_TAG, "Number of Segments: " + mNumberSegments);
            while (mSegmentIndex < mNumberSegments) {
                mListener.onProgress(mSegmentIndex, mNumberSegments, mSizeOnDisc);
                final String url = urls.get(mSegmentIndex);
                final String path = OfflinePathUtils.getSegmentFilePath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId, mSegmentIndex);
                downloadSegment(mSegmentIndex, url, path);
                // Checked after each segment, so a pause or cancel lets the current segment finish
                // but the index is not advanced. On resume that segment is downloaded again.
                if (isCancelled() || mHasBeenPaused) {
                    return null;
                }
                mSegmentIndex++;
            }
            // Reports completion as total out of total once every segment is stored.
            mListener.onProgress(mNumberSegments, mNumberSegments, mSizeOnDisc);

            // Create local video
            return FtvVideoLocalHls.createFromVideoId(mVideoId, content.getTitle(), new Date(expireDateTimeMs));

        } catch (FtvOfflineException e) {
            onException(e);
        } catch (SocketException e) {
            onException(new FtvOfflineException(FtvOfflineError.DownloadNetworkAccessError, e));
        } catch (Exception e) {
            if (e instanceof FtvPlayerException
                    && ((FtvPlayerException) e).getErrorCode() / 1000 == 2) { // Errors starting with 2 are those who concerns auth issues
                onException(new FtvOfflineException(FtvOfflineError.DownloadNotAuthorizeError, e));
            } else {
                onException(new FtvOfflineException(FtvOfflineError.DownloadUnknowError, e));
            }
        }
        // Reached after an error has been reported, so onPostExecute gets null and reports no
        // success.
        return null;
    }

    public void pauseDownload() {
        Log.v(LOG_TAG, "DownloadTask pause download - videoId: " + mVideoId);
        // Read by the background loop and by onPostExecute. The flag is only checked between
        // segments.
        mHasBeenPaused = true;
    }

    @Override
    protected void onPostExecute(FtvVideoOffline video) {
        Log.v(LOG_TAG, "onPostExecute: " + video);
        // The pause check comes first, so a paused task reports onPaused even when the background
        // step returned null.
        if (mHasBeenPaused) {
            // Paused
            mListener.onPaused(mSegmentIndex, mNumberSegments, mSizeOnDisc);
        } else {
            // Success
            if (video != null) {
                // -1 is reported as the size when the folder could not be measured.
                long sizeOnDisc = -1;
                try {
                    final File videoDirPath = new File(OfflinePathUtils.getVideoDirPath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId));
                    sizeOnDisc = FileUtils.getDirectorySizeInBytes(videoDirPath);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error when trying to measure size of offline video on disc at end of task.", e);
                }
                mListener.onSucceed(video, mNumberSegments, sizeOnDisc);
            }
        }
    }

    /**
     * Report an exception that occured in the download task to the listener, with the current
     * progress and the size of the video on disc.
     *
     * @param exception is the exception to manage, if null, it will be an {@code FtvOfflineError.DownloadUnknowError}.
     */
    private void onException(FtvOfflineException exception) {
        Log.w(LOG_TAG, "onException: " + (exception != null ? exception.getMessage() : ""), exception);
        // -1 is reported when the size cannot be measured, and mSizeOnDisc is left as it is.
        long sizeOnDisc = -1;
        try {
            File videoDirPath = new File(OfflinePathUtils.getVideoDirPath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId));
            sizeOnDisc = FileUtils.getDirectorySizeInBytes(videoDirPath);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to measure size of offline video on disc at end of task.", e);
        }
        mListener.onError(
                exception == null ? new FtvOfflineException(FtvOfflineError.DownloadUnknowError) : exception,
                mSegmentIndex,
                mNumberSegments,
                sizeOnDisc);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.v(LOG_TAG, "onCancelled");
        try {
            // Delete HLS stream segments
            final String videoFolderPath = OfflinePathUtils.getVideoDirPath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId);
            // Cancelling removes the whole video folder, including the playlists and the saved
            // content, so nothing is left to resume.
            FileUtils.deleteDirectory(videoFolderPath);

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to delete video folder ondisc after cancel action.", e);
        }
        mListener.onCanceled();
    }

    /**
     * Extract segments url from the master playlist file and save local segment playlist on disc.
     *
     * @param masterPlaylistUrl Url to the main playlist.
     * @return A List of URl to video segments.
     * @throws IOException If a playlist cannot be read or written.
     */
    private List<String> extractSegmentUrls(final String masterPlaylistUrl) throws IOException {
        // Prepare returned variable
        final List<String> urls = new ArrayList<>();

        // Get streams for master playlist
        final File localVideoPlaylist = new File(OfflinePathUtils.getOfflineVideoPath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId));
        if (!localVideoPlaylist.getParentFile().exists()) {
            localVideoPlaylist.getParentFile().mkdirs();
        }
        FileOutputStream videoPlaylistWriter = new FileOutputStream(localVideoPlaylist);

        Log.v(LOG_TAG, "Extract video playlit Url from hls master playlist : " + masterPlaylistUrl);
        final URL url = new URL(masterPlaylistUrl);
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

        // Keep all detected stream quality reference for later
        Map<Integer, String> streamManifests = new HashMap<>();

        String bandwidth;
        String line;
        while ((line = reader.readLine()) != null) {
            // A zero read-ahead limit, and reset is never called.
            reader.mark(0);
            if (line.startsWith("#EXTM3U")) {
                // First extract basic attribute like version
                videoPlaylistWriter.write((line + SYSTEM_LINE_SEPARATOR).getBytes());
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                if (line.contains("BANDWIDTH")) {
                    Matcher matcher = BANDWIDTH_PATTERN.matcher(line);
                    matcher.find();
                    bandwidth = matcher.group(1);
                    // record key description value
                    streamManifests.put(Integer.parseInt(bandwidth), line + SYSTEM_LINE_SEPARATOR + reader.readLine());
                }
            }
        }
        reader.close();

        // Select the available quality bandwidth closest to the one set by the user
        int currentQualityBandwidth = mQualityBandwidth > -1 ? mQualityBandwidth : mOfflineConfig.getQualityBandwith();
        // With an empty set the requested value comes back unchanged, and the map lookup below
        // then finds nothing.
        final int closestBandwidth = getClosestValue(currentQualityBandwidth, streamManifests.keySet());
        Log.v(LOG_TAG, "Bandwidth selected : " + closestBandwidth + " (closest to " + currentQualityBandwidth + ")");

        // Add main variant stream information with new quality bandwidth (in first playlist)
        videoPlaylistWriter.write((streamManifests.get(closestBandwidth).split(SYSTEM_LINE_SEPARATOR)[0] + SYSTEM_LINE_SEPARATOR).getBytes());

        // Get segments url for selected bandwith
        final URL playlistUrl = new URL(url, streamManifests.get(closestBandwidth).split(SYSTEM_LINE_SEPARATOR)[1]);

        // Save final segment playlist on disc
        final File localSegmentPlaylist = new File(OfflinePathUtils.getOfflineSegmentPlaylistPath(mOfflineConfig, OfflinePathUtils.Type.Disc, mVideoId));

        // Link video playlist to segment local playlist
        videoPlaylistWriter.write((OfflinePathUtils.getOfflineSegmentPlaylistPath(mOfflineConfig, OfflinePathUtils.Type.Server, mVideoId) + SYSTEM_LINE_SEPARATOR).getBytes());

        // Write to disc all segments url
        FileOutputStream segmentWriter = new FileOutputStream(localSegmentPlaylist);

        Log.v(LOG_TAG, "Extract Segments Urls form playlit url : " + playlistUrl);
        reader = new BufferedReader(new InputStreamReader(playlistUrl.openStream()));
        int index = 0;
        while ((line = reader.readLine()) != null) {
            Log.v(LOG_TAG, "-- line: " + line);
            // Every non-blank line that is not a tag counts as a segment URI, resolved against the
            // playlist URL. Segments are numbered in order from zero, matching the index used when
            // downloading.
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                urls.add(new URL(playlistUrl, line.trim()).toString());
                segmentWriter.write((OfflinePathUtils.getSegmentFilePath(mOfflineConfig, OfflinePathUtils.Type.Server, mVideoId, index++) + SYSTEM_LINE_SEPARATOR).getBytes());
            } else {
                segmentWriter.write((line + SYSTEM_LINE_SEPARATOR).getBytes());
            }
        }
        reader.close();
        segmentWriter.close();
        videoPlaylistWriter.close();
        return urls;
    }

    /**
     * Download segment on specific path.
     *
     * @param segmentIndex current segment index in list
     * @param url          segment url
     * @param filePath     file path on disc
     * @throws IOException           Error during download
     * @throws FtvOfflineException Error during download
     */
    private void downloadSegment(int segmentIndex, String url, String filePath) throws IOException, FtvOfflineException {
        Log.v(LOG_TAG, "Download Segment: " + segmentIndex + " - " + url);
        // check connexion every two segments
        if (segmentIndex % 2 == 0) {
            ConnectivityUtils.checkConnectivity(mContext, mOfflineConfig);
        }
        // Adds the file length to the running size. A segment downloaded again is counted again.
        mSizeOnDisc += downloadFile(url, filePath).length();
        // Checked after each write, so the last segment can go over the limit before the error is
        // raised.
        checkStorageSpaceValidity();
    }

    /**
     * Download an url on disc.
     *
     * @param url      segment url.
     * @param filePath file path on disc
     * @return downloaded file
     * @throws IOException         Error during download
     * @throws FtvOfflineException Error during download
     */
    private File downloadFile(String url, String filePath) throws IOException, FtvOfflineException {
        // Plain GET. The response code is not checked and the file at the path is overwritten. An
        // empty body gives an empty file.
        URL u = new URL(url);
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setRequestMethod("GET");
        c.connect();

        File outputFile = new File(filePath);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(outputFile);
        InputStream is = c.getInputStream();

        byte[] buffer = new byte[1024];
        int len1;

        while ((len1 = is.read(buffer)) > 0) {
            fos.write(buffer, 0, len1);
        }
        fos.close();

        return outputFile;
    }

    /**
     * Write a local reference of content before starting the download of segments.
     *
     * @param offlineData Data to write on disc.
     * @throws IOException If it impossible to write data on disc.
     */
    private void writeGioContentOnDisc(OfflineData offlineData) throws IOException {
        Log.v(LOG_TAG, "Write gio content on disc.");
        File path = new File(OfflinePathUtils.getContentPath(mOfflineConfig, mVideoId));

        if (!path.getParentFile().exists()) {
            path.getParentFile().mkdirs();
        }
        FileWriter writer = new FileWriter(path);
        String json = new Gson().toJson(offlineData);
        writer.write(json);
        writer.close();
    }

    /**
     * Check system and app storage sizes comparing size left to download content to minimum and allowed
     * ones.
     *
     * @throws FtvOfflineException Error if not enought space available on disc.
     */
    private void checkStorageSpaceValidity() throws FtvOfflineException {
        // Requires at least 100 MiB (104857600 bytes) free on the disc that holds the offline
        // folder.
        if (FileUtils.getFreeSpaceInBytes(mOfflineFolder) < 104857600L) {
            Log.v(LOG_TAG, "No more space on system disc (minimum is 104857600)");
            throw new FtvOfflineException(FtvOfflineError.DownloadSystemMemoryError);
        }
        // Measures the whole offline folder, all videos included, not just this video.
        if (FileUtils.getDirectorySizeInBytes(mOfflineFolder) > mMaxStorageFolderSize) {
            Log.v(LOG_TAG, "Max space on disc is reached: " + mSizeOnDisc + "/" + mMaxStorageFolderSize);
            throw new FtvOfflineException(FtvOfflineError.DownloadMaxMemoryError);
        }
    }

    /**
     * Extract the closest value present in a {@link Set}, compared to a query one.
     *
     * @param value to compare.
     * @param set   of {@link Integer} where extract near value should be find.
     * @return the nearest value found in the set.
     */
    private int getClosestValue(int value, final Set<Integer> set) {
        // The first value in iteration order wins a tie, and HashMap order is not defined. For
        // example, with 1000 requested and 800 and 1200 available, either may be returned.
        int closest = value;
        int minDiff = Integer.MAX_VALUE;

        for (int number : set) {
            final int diff = Math.abs(number - value);
            if (minDiff > diff) {
                minDiff = diff;
                closest = number;
            }
        }

        return closest;
    }

    /**
     * Interface used by {@link DownloadTask} to register events.
     */
    public interface Listener {

        void onInit(final String videoId, final long expireDateTimeMs, final int qualityBandwidth);

        void onPending(int downloadSegment, int totalSegments, long sizeDownloaded);

        void onStarted(int downloadSegment, int totalSegments, long sizeDownloaded);

        void onRetrieveContent(final InfoOeuvre content);

        void onPaused(int downloadSegment, int totalSegments, long size);

        void onProgress(int downloadSegment, int totalSegments, long sizeDownloaded);

        void onSucceed(FtvVideoOffline video, int totalSegments, long sizeDownloaded);

        void onError(FtvOfflineException exception, int downloadSegment, int totalSegments, long size);

        void onCanceled();
    }

}
