/*
 * Fills a PlaylistItem with a playable Video and its metadata, choosing the source from the video
 * type. Path and local videos get their value as the URL, and offline videos get their stored path
 * and infos plus an expiry check. ID videos trigger a blocking request to either the default or a
 * custom info service. For those requests the status code is checked first, the UTF-8 body is
 * parsed with Gson into an InfoOeuvre, the server Date header syncs the current date, and a Video
 * is extracted, completed and attached. Every failure surfaces as an FtvPlayerException whose
 * extra details name the video.
 */
package fr.telrobex.player.core.playlist.scheduler;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.util.AkamaiUtil;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.RendererUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.Media;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.model.new_gio.Content;
import fr.telrobex.player.webservice.model.yatta.YattaResponse;
import fr.telrobex.player.webservice.service.gio.ContentExtractVideoHelper;
import fr.telrobex.player.webservice.service.gio.ContentHelper;
import fr.telrobex.player.webservice.service.gio.ContentWebService;
import fr.telrobex.player.webservice.service.yatta.YattaWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 'Content retriever' service class retrieves online content info and fills
 * the {@link fr.telrobex.player.core.playlist.PlaylistItem}
 */
public class ContentRetriever {

    private static final String LOG_TAG = ContentRetriever.class.getSimpleName();

    /**
     * Header read by extractDateInMsFromHeader to get the server time of a response.
     */
    private static final String RESPONSE_HEADER_DATE_KEY = "Date";
    /**
     * Shared by two paths: it formats an offline expire date for the expiry error and parses the
     * Date response header.
     */
    private static final SimpleDateFormat HEADER_DATE_FORMAT;

    /**
     * Sent as the os parameter of the custom info request.
     */
    private static final String PARAM_NEW_GIO_OS = "android";
    static {
        // Locale.US keeps the English day and month names parseable whatever the device locale is.
        HEADER_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
    }

    // Webservice response decoding utils.
    private static final CharsetDecoder CHARSET_DECODER = Charset.forName("UTF-8").newDecoder();

    /**
     * Used for offline paths, the synced current date, the Yatta service and the custom request
     * parameters.
     */
    private final Context mContext;
    /**
     * Notified when infos are retrieved and when a video is extracted.
     */
    private final FtvPlayerBroadcaster mBroadcaster;
    private final ContentWebService mContentWebService;
    /**
     * When true, non-empty sprite sheets from the response are stored on the item, keyed by video
     * UUID.
     */
    private final boolean mThumbnailsEnabledEnabled;

    /**
     * Integer division of the status code by ONE_HUNDRED gives its class, e.g. 404 / 100 = 4 and
     * 503 / 100 = 5.
     */
    private static final int ONE_HUNDRED = 100;
    private static final int FOUR_HUNDREDS_RANGE = 4;
    private static final int FIVE_HUNDREDS_RANGE = 5;


    /**
     * All collaborators are injected; none is created here.
     */
    public ContentRetriever(Context context, FtvPlayerBroadcaster broadcaster, ContentWebService webService, boolean areThumbnailsEnabled) {
        this.mContext = context;
        this.mBroadcaster = broadcaster;
        this.mContentWebService = webService;
        this.mThumbnailsEnabledEnabled = areThumbnailsEnabled;
    }

    /**
     * Decodes the body as UTF-8 and parses it into the Content model that matches the service that
     * answered: new_gio when isCustomGio, gio otherwise. Gson returns null for an empty body, and
     * callDefaultOrCustomGio rejects that null.
     */
    public static InfoOeuvre getInfoOeuvreFromResponse(Response<ResponseBody> response, boolean isCustomGio) throws IOException {
        InputStreamReader inputStreamReader;

        // The decoder comes from newDecoder() with its default actions, so malformed bytes raise
        // an exception instead of being replaced.
        inputStreamReader = new InputStreamReader(response.body().byteStream(), CHARSET_DECODER);
        BufferedReader reader = getBufferedReaderByResponse(inputStreamReader);
        Gson gson = new Gson();

        if (isCustomGio) {
            return gson.fromJson(reader, Content.class);
        } else {
            return gson.fromJson(reader, fr.telrobex.player.webservice.model.gio.Content.class);
        }
    }

    @NonNull
    private static BufferedReader getBufferedReaderByResponse(InputStreamReader reader) {
        return new BufferedReader(reader);
    }

    /**
     * Describes the video of the playlist item, to be added to a {@link FtvPlayerException} for troubleshooting.
     *
     * @return the video type and value, or an empty string if there is no video
     */
    public static String getExceptionExtraDetails(PlaylistItem ftvPlaylistItem) {
        // For a type printed as ID and the value "123" the result is "Video ID : 123". A null item
        // or null video gives an empty string.
        String extraDetails = "";
        if (ftvPlaylistItem == null || ftvPlaylistItem.ftvVideo == null) {
            return extraDetails;
        }
        extraDetails = "Video " + ftvPlaylistItem.ftvVideo.type + " : " + ftvPlaylistItem.ftvVideo.value;
        return extraDetails;
    }

    /**
     * Method that adds Video Object (from its video url) to the PlaylistItem object
     */
    void retrieve(PlaylistItem ftvPlaylistItem, String clientId) throws FtvPlayerException {

        // Precondition: ftvVideo is non-null, since it is dereferenced here and in the switch.
        Log.v(LOG_TAG, "RetrieveContentAndData : " + ftvPlaylistItem.ftvVideo);

        // Types other than the four listed fall through and leave the item untouched.
        switch (ftvPlaylistItem.ftvVideo.type) {
            case PATH:
            case LOCAL:
                Log.v(LOG_TAG, "No content to retrieve for videoLocal or videoPath.");
                // No request is made; the raw value becomes the URL.
                Video video = new Video();
                video.setUrl(ftvPlaylistItem.ftvVideo.value);
                video.setContentType(ftvPlaylistItem.ftvVideo.getContentType());
                ftvPlaylistItem.setVideo(video);
                break;
            case OFFLINE:
                // The OFFLINE case relies on the video object being an FtvVideoOffline.
                FtvVideoOffline ftvOffline = (FtvVideoOffline) ftvPlaylistItem.ftvVideo;
                try {
                    video = new Video();
                    video.setUrl(ftvOffline.getLocalPath(mContext));
                    video.setContentType(ftvPlaylistItem.ftvVideo.getContentType());
                    ftvPlaylistItem.setVideo(video);
                    InfoOeuvre content = ftvOffline.getInfos(mContext);
                    if (content != null) {
                        // A title already set by the caller is kept, while the preview and
                        // description are overwritten.
                        if (TextUtils.isEmpty(ftvPlaylistItem.ftvVideo.getTitle())) {
                            ftvPlaylistItem.ftvVideo.setTitle(content.getTitle());
                        }
                        ftvPlaylistItem.ftvVideo.setPreviewUrl(content.getImage());
                        ftvPlaylistItem.ftvVideo.setDescription(content.getSynopsis());
                    }

                    // The current date comes from CurrentDateUtil, which
                    // fillPlaylistItemWithWebserviceInfoOeuvre syncs from server headers. A
                    // missing expire date counts as expired, and an expire time one minute before
                    // the current time also throws. The video is already set on the item when this
                    // throws.
                    if (ftvOffline.getExpireDate() == null || ftvOffline.getExpireDate().getTime() < CurrentDateUtil.getCurrentDate(mContext).getTime()) {
                        // Formatted with the header pattern for the error message, or null when
                        // there is no expire date.
                        String expireDate = ftvOffline.getExpireDate() != null ? HEADER_DATE_FORMAT.format(ftvOffline.getExpireDate()) : null;
                        throw new FtvPlayerException(FtvPlayerError.VideoOfflineExpiredError, null, getExceptionExtraDetails(ftvPlaylistItem), expireDate);
                    }
                } catch (FtvPlayerException e) {
                    // Rethrown as-is so the expiry error is not wrapped as an internal error by
                    // the next catch.
                    throw e;
                } catch (Exception e) {
                    throw new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
                }
                break;
            case ID:
                // The clientId becomes the externalDeveloperFields of the request.
                callGetInfosOeuvre(ftvPlaylistItem, clientId);
                break;
        }

    }

    /**
     * Gets the metadata from GetInfoOeuvre service
     *
     * @param ftvPlaylistItem         the playlistItem on which we want to add Metadata
     * @param externalDeveloperFields to pass to the service
     */
    public void callGetInfosOeuvre(PlaylistItem ftvPlaylistItem, String externalDeveloperFields)
            throws FtvPlayerException {
        // Only the default content type is retrieved from gio (default or custom gio).
        switch (ftvPlaylistItem.ftvVideo.getContentType()) {
            // Only DEFAULT triggers a request; any other content type returns without setting a
            // video.
            case DEFAULT:
                callDefaultOrCustomGio(ftvPlaylistItem, externalDeveloperFields);
                break;
        }
    }

    /**
     * Gets the video url from yatta, then throws a {@link FtvPlayerException} on an error status code
     */
    public void callTVODGio(PlaylistItem ftvPlaylistItem) throws FtvPlayerException {
        Response<YattaResponse> response;
        try {
            // The video value is used as the Yatta content id, and execute() blocks until the
            // response arrives.
            Call<YattaResponse> yattaResponseCall = new YattaWebService.Builder().getService(mContext)
                    .getContentFromId(ftvPlaylistItem.ftvVideo.value);
            response = yattaResponseCall.execute();

            // A 4xx or 5xx status throws here, before the body is read.
            processStatusCode(response, ftvPlaylistItem);

            Video video = new Video();
            // The status is checked before the body is read, so a 4xx or 5xx throws before the
            // item gets a video.
            video.setUrl(response.body().getVideoUrl());
            video.setContentType(ftvPlaylistItem.ftvVideo.getContentType());
            ftvPlaylistItem.setVideo(video);

        } catch (IOException e) {
            // Only I/O failures are mapped here, all to GioUnknowError.
            Log.e(getClass().getSimpleName(), "Yatta web service error", e);
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
        }
    }

    /**
     * Requests the Info Oeuvre description and fills the playlist item with it.
     */
    private void callDefaultOrCustomGio(PlaylistItem ftvPlaylistItem, String externalDeveloperFields) throws FtvPlayerException {

        try {
            Log.v(LOG_TAG, "Call GetInfoOeuvre services : " + ftvPlaylistItem.ftvVideo.value);
            Response<ResponseBody> response;

            // The diffusion id and the catalog are both extracted from the same video value.
            String idDiffusion = ContentHelper.extractDiffusionId(ftvPlaylistItem.ftvVideo.value);
            String catalogue = ContentHelper.extractCatalog(ftvPlaylistItem.ftvVideo.value);

            String gioUrl = ftvPlaylistItem.ftvVideo.gioUrl;
            // An empty gioUrl selects the default service, which takes the id and catalog.
            // Otherwise the custom URL is called with device parameters and the catalog is not
            // sent.
            if (TextUtils.isEmpty(gioUrl)) {
                response = doSynchronousGetInfosOeuvreRequest(idDiffusion, catalogue);

            } else {
                response = doSynchronousCustomGetInfosOeuvreRequest(mContext, gioUrl, idDiffusion, externalDeveloperFields);
            }

            // Status first: a 4xx or 5xx throws before any parsing, while other codes go on to
            // parsing.
            processStatusCode(response, ftvPlaylistItem);

            // The custom model is chosen exactly when the custom request was made, so request and
            // parser stay paired.
            InfoOeuvre infoOeuvre = getInfoOeuvreFromResponse(response, !TextUtils.isEmpty(gioUrl));

            if (mBroadcaster != null) {
                // This is sent before the null check, so listeners can receive a null infoOeuvre.
                mBroadcaster.sendSchedulerContentRetrieved(ftvPlaylistItem.ftvVideo, infoOeuvre);
            }

            if (infoOeuvre == null) {
                throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, getExceptionExtraDetails(ftvPlaylistItem));
            }

            // Can throw IllegalArgumentException when the Date header is missing; the generic
            // catch below turns that into GioUnknowError.
            fillPlaylistItemWithWebserviceInfoOeuvre(ftvPlaylistItem, response, infoOeuvre, externalDeveloperFields);
        } catch (SocketTimeoutException e) {
            // These two I/O exceptions must be caught before the generic Exception catch to keep
            // their own error categories.
            throw new FtvPlayerException(FtvPlayerError.GioTimeoutError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
        } catch (UnknownHostException e) {
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException is caught before its parent JsonParseException. When NetworkUtil
            // reports that the connection is not free of redirects, the unparsable body is
            // reported as a redirect error instead of a parse error.
            if (!NetworkUtil.isConnectedNoRedirect()) {
                throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
            } else {
                throw new FtvPlayerException(FtvPlayerError.GioParseError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
            }
        } catch (JsonParseException e) {
            throw new FtvPlayerException(FtvPlayerError.GioParseError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
        } catch (FtvPlayerException e) {
            // Errors already mapped, such as those from processStatusCode, keep their category and
            // get the video details added.
            e.addExtraDetails(getExceptionExtraDetails(ftvPlaylistItem));
            throw e;
        } catch (Exception e) {
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, e, getExceptionExtraDetails(ftvPlaylistItem));
        }
    }

    /**
     * Launches a synchronous request to the webservice 'Get Infos Oeuvre'
     */
    public Response<ResponseBody> doSynchronousGetInfosOeuvreRequest(String idDiffusion, String catalog) throws IOException {
        // Blocks on execute(), and I/O failures propagate to the caller.
        Call<ResponseBody> responseCall = mContentWebService.getInfosOeuvre(idDiffusion, catalog);
        return responseCall.execute();
    }

    /**
     * Launches a synchronous request to the custom gio url of the webservice 'Get Infos Oeuvre'
     */
    public Response<ResponseBody> doSynchronousCustomGetInfosOeuvreRequest(Context context, String gioUrl, String idDiffusion, String externalDeveloperFields) throws IOException {
        Response<ResponseBody> response;
        String connectionType = NetworkUtil.getConnectionType(mContext);
        String os = PARAM_NEW_GIO_OS;
        // A fixed version string sent as the busVersion parameter.
        String busVersion = "4.8.8";
        String appsVersion = VersionUtil.getApplicationVersionName(context);
        // The externalDeveloperFields value is sent as the device uid.
        String uidDevice = externalDeveloperFields;
        String deviceOsVersion = DeviceUtil.getOSVersion();
        String uidAppli = DeviceUtil.getDeviceModel();
        String typeAppli = DeviceUtil.getDeviceType(context);
        String appsId = context.getPackageName();

        // The id is appended with no separator, so gioUrl must already end as the id needs, e.g.
        // ".../videos/" plus "123" gives ".../videos/123".
        Call<ResponseBody> responseCall = mContentWebService.getInfosOeuvre(gioUrl + idDiffusion,
                connectionType, busVersion, appsVersion, uidDevice, os, deviceOsVersion, uidAppli, typeAppli, appsId);
        response = responseCall.execute();
        return response;
    }

    /**
     * Fills the playlist item with webservices data
     */
    private void fillPlaylistItemWithWebserviceInfoOeuvre(PlaylistItem ftvPlaylistItem, Response response, InfoOeuvre iowsResponse, String externalDeveloperFields) throws FtvPlayerException {
        // Only the title keeps an existing value; preview, subtitle and description are replaced,
        // even by null.
        if (TextUtils.isEmpty(ftvPlaylistItem.ftvVideo.getTitle())) {
            ftvPlaylistItem.ftvVideo.setTitle(iowsResponse.getTitle());
        }
        ftvPlaylistItem.ftvVideo.setPreviewUrl(iowsResponse.getImage());
        ftvPlaylistItem.ftvVideo.setSubtitle(iowsResponse.getSoustitre());
        ftvPlaylistItem.ftvVideo.setDescription(iowsResponse.getSynopsis());

        Headers headers = response.headers();
        // The server time does two jobs: it syncs the clock used for offline expiry checks, and it
        // is passed to the video extraction.
        long dateInMs = extractDateInMsFromHeader(headers);
        CurrentDateUtil.syncCurrentDate(mContext, dateInMs);

        fr.telrobex.player.core.video.RendererType rendererType = RendererUtil.getRendererType(ftvPlaylistItem.ftvVideo.getContentType());
        // The renderer type derived from the content type steers which video the helper extracts.
        Video video = ContentExtractVideoHelper.extract(iowsResponse, dateInMs, externalDeveloperFields, rendererType);

        video.setContentType(ftvPlaylistItem.ftvVideo.getContentType());
        // The raw video value is set as contentId here. completeMediaWithRealDuration then copies
        // it into the title before replacing it with the content id, so this order must hold.
        video.setContentId(ftvPlaylistItem.ftvVideo.value);

        completeMediaWithRealDuration(video, iowsResponse);

        // Runs after the video is complete, so the Akamai check sees its final URL.
        AkamaiUtil.checkAndSetAkamaiStaging(video);

        // Listeners get the video before sprite sheets are stored and before it is set on the
        // item.
        mBroadcaster.sendSchedulerContentVideoExtracted(ftvPlaylistItem.ftvVideo, video);

        if (mThumbnailsEnabledEnabled) {
            // A null or empty sprite sheet list is skipped, so the map only holds non-empty
            // entries.
            if (iowsResponse.getSpritesheet() != null && iowsResponse.getSpritesheet().size() > 0) {
                ftvPlaylistItem.getSpriteSheets().put(video.getUUID(), iowsResponse.getSpritesheet());
            }
        }

        // The video and content are set last, so the item gets neither if an earlier step throws.
        ftvPlaylistItem.setVideo(video);
        ftvPlaylistItem.setContent(iowsResponse);
    }


    /**
     * Completes the extracted media from the parsed content; a null on either side makes this a
     * no-op.
     */
    private void completeMediaWithRealDuration(Media media, InfoOeuvre content) {
        if (media == null || content == null) {
            return;
        }

        // Only positive durations replace the extracted one; a parse failure is logged and the
        // duration is left as it was.
        if (content.getRealDuration() > 0) {
            try {
                media.setDuration(content.getRealDuration());
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Error when trying to parse int real_duration from gio: " + content.getRealDuration());
            }
        }

        // The title takes the contentId set before this call, which is the raw video value.
        media.setTitle(media.getContentId());

        if (media instanceof Video) {
            // Live status is computed from the video as completed so far.
            media.setLive(VideoLiveUtil.isVideoLiveFromGio((Video) media));
        }

        // From here the media's contentId is the id from the parsed content.
        media.setContentId(content.getId());
        media.setGenre(content.getLevel3());
    }

    /**
     * Any parse failure is logged and leaves the value at 0. A missing or empty header also yields
     * 0, which throws, as does a header that parses to exactly epoch zero.
     */
    private long extractDateInMsFromHeader(Headers headers) {
        long dateInMs = 0;
        try {
            String date = headers.get(RESPONSE_HEADER_DATE_KEY);
            dateInMs = !android.text.TextUtils.isEmpty(date) ? HEADER_DATE_FORMAT.parse(date).getTime() : 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }

        if (dateInMs == 0) {
            throw new IllegalArgumentException("\"Date\" attribut from ws response header cannot be correctly parse.\n" + headers);
        }

        return dateInMs;
    }

    /**
     * If the code is a 4xx or 5xx one, then propagate an exception.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void processStatusCode(Response response, PlaylistItem ftvPlaylistItem) throws FtvPlayerException {
        // For example, 404 takes the 4xx branch and 503 the 5xx branch, while 200 or 302 return
        // without throwing.
        int code = response.code();
        int level = code / ONE_HUNDRED;

        if (level == FOUR_HUNDREDS_RANGE) {
            ErrorResponse errorResponse = null;
            try {
                Gson gson = new Gson();
                // The error body is expected to be JSON with a message field. Any read or parse
                // failure is only logged, and then the generic 4xx error is used.
                errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when parsing error 4xx response: ", e);
            }
            // A non-empty server message is preferred, so it is carried in the exception.
            if (errorResponse != null && !TextUtils.isEmpty(errorResponse.message)) {
                throw new FtvPlayerException(FtvPlayerError.GioReturnErrorWithMessage, null, "Status code: " + code, getExceptionExtraDetails(ftvPlaylistItem), errorResponse.message);
            } else {
                throw new FtvPlayerException(FtvPlayerError.GioReturn4xxError, null, "Status code: " + code, getExceptionExtraDetails(ftvPlaylistItem));
            }
        } else if (level == FIVE_HUNDREDS_RANGE) {
            throw new FtvPlayerException(FtvPlayerError.GioReturn5xxError, null, "Status code: " + code, getExceptionExtraDetails(ftvPlaylistItem));
        }
    }

    /**
     * Gson target for 4xx error bodies; only message is read.
     */
    private static class ErrorResponse {
        public String message;
    }

}
