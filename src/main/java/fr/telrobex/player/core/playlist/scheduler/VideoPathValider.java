/*
 * Checks that a playlist item's video path can be reached, and throws a typed FtvPlayerException
 * otherwise. Local files are checked on disk, while android.resource paths and offline videos pass
 * with no check. Every other path gets an HTTP GET, whose response code, and for 403 the
 * X-ErrorType header, selects a geo, token, 4xx, 5xx, redirect or unknown error. The geo service
 * is used only to put the user's country code into the geo error.
 */
package fr.telrobex.player.core.playlist.scheduler;

import android.net.Uri;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.playlist.PlaylistItem;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * VideoPathValider
 * this class contain methods to valid Video Path.
 */
class VideoPathValider {
    private static final String LOG_TAG = VideoPathValider.class.getSimpleName();

    /**
     * This header is read only on 403 responses, and its value is compared case-insensitively with
     * the geo and token constants below.
     */
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_NAME = "X-ErrorType";
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_VALUE_GEO = "geo";
    private static final String RESPONSE_HEADER_403_TYPE_ERROR_VALUE_TOKEN = "token";

    private static final String RESPONSE_CODE_MSG = "ResponseCode ";

    private static final int RESPONSE_TIMEOUT_SEC = 15;
    private static final int RESPONSE_TIMEOUT_MS = RESPONSE_TIMEOUT_SEC * 1000;

    private static final String VALID_VIDEO_PATH_FAILED_MSG = "ValidVideoPath failed.";

    private final GeoWebService mGeoWebService;

    // ///////////////////////////////////////////////
    // //// CONSTRUTOR
    // ///////////////////////////////////////////////
    VideoPathValider(final GeoWebService geoWebService) {
        mGeoWebService = geoWebService;
    }

    // ///////////////////////////////////////////////
    // //// PUBLIC METHOD
    // ///////////////////////////////////////////////

    /**
     * Checks that the video path of the item is accessible, throws an error otherwise.
     *
     * @param item video info contain video path to check.
     */
    public void valid(PlaylistItem item) throws FtvPlayerException {

        String urlToValid = item.getVideo().getVideoPath();
        Log.v(LOG_TAG, "ValidVideoPath : " + urlToValid);
        //COMPLETE VIDEO PATH FOR LOCAL
        if (item.ftvVideo.type == FtvVideo.Type.LOCAL) {
            // Resource URIs are accepted without any file or network check.
            if (urlToValid.startsWith("android.resource:")) {
                return;
            }
            if (urlToValid.startsWith("/data/") || urlToValid.startsWith("file:") || urlToValid.startsWith("/storage/")) {
                // Check if media file exists locally
                File pathToFile = urlToValid.startsWith("file:")
                        ? new File(Uri.parse(urlToValid).getPath()) : new File(urlToValid);
                if (!pathToFile.exists()) {
                    throw new FtvPlayerException(FtvPlayerError.VideoLocalAccessFailedError, null, urlToValid);
                }
                return;
            }
        } else if (item.ftvVideo.type == FtvVideo.Type.OFFLINE) {
            // Offline videos are not checked at all.
            return;
        }

        // Stays 0 when no status was read; 0 / 100 gives prefix 0, which matches no HTTP class
        // below and ends in the redirect or unknown error.
        int responseCode = 0;
        String xErrorType = null;
        Exception error = null;
        HttpURLConnection httpResponse = null;

        try {
            URL url = new URL(urlToValid);
            httpResponse = (HttpURLConnection) url.openConnection();
            httpResponse.setRequestMethod("GET");
            // Connecting and reading the response each time out after 15 s (15 × 1000 = 15000 ms).
            httpResponse.setConnectTimeout(RESPONSE_TIMEOUT_MS);
            httpResponse.setReadTimeout(RESPONSE_TIMEOUT_MS);
            httpResponse.connect();
            responseCode = httpResponse.getResponseCode();
            Log.v(LOG_TAG, "Http response code: " + responseCode);
            if (responseCode == 403) {
                xErrorType = httpResponse.getHeaderField(RESPONSE_HEADER_403_TYPE_ERROR_NAME);
            }
            // For status codes of 400 and above HttpURLConnection throws here, so the generic
            // catch records the error while responseCode already holds the status; the code, not
            // the exception, then picks the error type.
            httpResponse.getInputStream().close();
            httpResponse.disconnect();

        } catch (MalformedURLException malformedError) {
            // These three failures leave no usable response, so each is rethrown at once with its
            // own error type instead of going through the status classification.
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, malformedError);
            throw new FtvPlayerException(FtvPlayerError.VideoPathMalformedError, null, malformedError,
                    item.ftvVideo.value, urlToValid);

        } catch (SocketTimeoutException timeoutError) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, timeoutError);
            throw new FtvPlayerException(FtvPlayerError.VideoAccessTimeoutError, null, timeoutError,
                    item.ftvVideo.value, urlToValid);

        } catch (UnknownHostException networkError) {
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, networkError);
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError, null, networkError,
                    item.ftvVideo.value, urlToValid);

        } catch (Exception unknowError) {
            // Other failures, including the status exception from getInputStream, are kept so the
            // checks below can classify whatever code was read.
            error = unknowError;
            Log.v(LOG_TAG, VALID_VIDEO_PATH_FAILED_MSG, error);
        }

        //CHECK RESPONSE CODE (Must be 2xx)
        int codePrefix = responseCode / 100;
        // Success needs both a 2xx code and no recorded exception; for example 200 / 100 = 2
        // returns, while a 200 followed by a stream failure falls through.
        if (error == null && codePrefix == 2) {
            return;
        }

        Log.v(LOG_TAG, "ValidVideoPath failed, found a non 2xx response code: " + responseCode);

        // The two 403 branches come first; a 403 with any other X-ErrorType, or none, falls into
        // the 4xx branch.
        if (responseCode == 403 && RESPONSE_HEADER_403_TYPE_ERROR_VALUE_GEO
                .equalsIgnoreCase(xErrorType)) {
            String userCountryCode = GeoWebServiceHelper.getUserCountryCode(mGeoWebService);
            throw new FtvPlayerException(FtvPlayerError.VideoSecurityGeoError,
                    new String[]{userCountryCode}, item.ftvVideo.value,
                    "ResponseCode " + responseCode + " - XErrorType : " + xErrorType, urlToValid);

        } else if (responseCode == 403 && RESPONSE_HEADER_403_TYPE_ERROR_VALUE_TOKEN
                .equalsIgnoreCase(xErrorType)) {
            throw new FtvPlayerException(FtvPlayerError.VideoSecurityTokenError, null,
                    item.ftvVideo.value,
                    (RESPONSE_CODE_MSG + responseCode + " - XErrorType : " + xErrorType), urlToValid);
        } else if (codePrefix == 4) {
            throw new FtvPlayerException(FtvPlayerError.VideoAccessPath4xxError, null,
                    item.ftvVideo.value, (RESPONSE_CODE_MSG + responseCode), urlToValid);

        } else if (codePrefix == 5) {
            throw new FtvPlayerException(FtvPlayerError.VideoAccessPath5xxError, null,
                    item.ftvVideo.value, (RESPONSE_CODE_MSG + responseCode), urlToValid);

        } else if (!NetworkUtil.isConnectedNoRedirect()) {
            // Reached for codes with no 4xx or 5xx prefix, such as 0 or a 3xx, when
            // NetworkUtil.isConnectedNoRedirect returns false.
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null,
                    RESPONSE_CODE_MSG + responseCode, item.ftvVideo.value);

        } else {
            // Last resort, carrying the recorded exception, which may be null, and the response
            // code.
            throw new FtvPlayerException(FtvPlayerError.VideoUnknowError, null, error,
                    "Error when testing video path access.",
                    item.ftvVideo.value, RESPONSE_CODE_MSG + responseCode, urlToValid);
        }

    }


}
