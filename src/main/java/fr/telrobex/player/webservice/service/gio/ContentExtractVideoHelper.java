/*
 * Chooses the one video to play from an InfoOeuvre by passing its video list through successive
 * filters. URLs with an rtmp-family scheme are dropped first, then videos outside their opening
 * ranges at the player time, then formats the renderer cannot play, and the rest are ordered by
 * format weight. When more than one video remains, the list is narrowed to the user's country, and
 * the first entry is then checked against its geoblock list. Every method is static and keeps no
 * state, and each dead end throws an FtvPlayerException whose error code names the filter that
 * emptied the list.
 */
package fr.telrobex.player.webservice.service.gio;

import android.support.annotation.NonNull;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.video.RendererType;
import fr.telrobex.player.core.video.VideoFormat;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.PlageOuverture;
import fr.telrobex.player.webservice.model.gio.Video;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public abstract class ContentExtractVideoHelper {

    private static final String LOG_TAG = "ContentExtractVideoHelper";

    private static final String URL_PROTOCOL_RTMP = "rtmp";
    private static final String URL_PROTOCOL_RTMPE = "rtmpe";
    private static final String URL_PROTOCOL_RTMPS = "rtmps";
    private static final String URL_PROTOCOL_RTMPT = "rtmpt";
    /**
     * Matched with a case-sensitive equals against the URI scheme, so only these exact lower-case
     * spellings are removed.
     */
    private static final String[] URL_UNAUTHORIZED_PROTOCOLS = {URL_PROTOCOL_RTMP,
            URL_PROTOCOL_RTMPE,
            URL_PROTOCOL_RTMPS,
            URL_PROTOCOL_RTMPT};

    /**
     * Requires a non-null InfoOeuvre with at least one video, and playerDate is in milliseconds. A
     * null countryCode makes the country narrowing drop every video that has a geoblock list, and
     * verifyGeoBlock then never throws.
     */
    public static Video extract(
            final InfoOeuvre infoOeuvre,
            long playerDate,
            String countryCode,
            RendererType rendererType)
            throws FtvPlayerException {

        if (infoOeuvre == null) {
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null);
        } else if (infoOeuvre.getVideos() == null || infoOeuvre.getVideos().isEmpty()) {
            throw new FtvPlayerException(FtvPlayerError.GioVideoEmptyError, null);
        } else {

            // Remove video with rtmp protocol
            List<Video> resultVideos = removeUnauthorizedProtocol(infoOeuvre.getVideos(), URL_UNAUTHORIZED_PROTOCOLS);
            // Opening ranges are compared in seconds, so the millisecond date is truncated, e.g.
            // 1500000000999 becomes 1500000000.
            long primeTimeSeconds = playerDate / 1000;
            // Check time ranges
            resultVideos = filterValidPlageOuverture(resultVideos, primeTimeSeconds, infoOeuvre.isNewGio());

            // Sort the video list and get only one which match user video format
            resultVideos = filterAndReorderByCompatibleFormat(resultVideos, rendererType);
            // Narrowing runs only with two or more candidates and is applied only when it keeps at
            // least one video; otherwise the weight order stays and verifyGeoBlock decides.
            // Clearing is fine because the list is a fresh ArrayList, not InfoOeuvre's own list.
            if (resultVideos.size() > 1) {
                List<Video> videoGeoCoded = filterStricterGeoBlock(countryCode, resultVideos);
                if (!videoGeoCoded.isEmpty()) {
                    resultVideos.clear();
                    resultVideos.addAll(videoGeoCoded);
                }
            }

            if (resultVideos.size() < 1) {
                throw new FtvPlayerException(FtvPlayerError.GioSelectUnknowError, null);
            }
            // The unfiltered source list is passed so that the not-yet-available search can also
            // look at videos dropped by the earlier filters.
            return verifyGeoBlock(resultVideos, countryCode, primeTimeSeconds, infoOeuvre.getVideos());
        }
    }

    /**
     * Method to filter the video urls which contains the @param unauthorizedUrlProtocols. It filter
     * is exact match.
     */
    protected static List<Video> removeUnauthorizedProtocol(List<Video> videos, String[] unauthorizedUrlProtocols) {

        // A new list is always returned, empty for null or empty input, and the input list is left
        // untouched.
        List<Video> filteredVideos = new ArrayList<>();

        if (videos != null && !videos.isEmpty()) {

            for (Video video : videos) {
                try {
                    if (video.getUrl() != null) {
                        // Videos with a null URL are dropped. A malformed URL throws
                        // URISyntaxException, and a URL without a scheme gives a null scheme whose
                        // equals call throws; both are caught, so the video is dropped with only a
                        // verbose log.
                        URI uri = new URI(video.getUrl());
                        String scheme = uri.getScheme();
                        boolean unautorizedProtocol = false;
                        for (String unauthorizedUrlProtocol : unauthorizedUrlProtocols) {
                            if (scheme.equals(unauthorizedUrlProtocol)) {
                                unautorizedProtocol = true;
                                break;
                            }
                        }
                        if (!unautorizedProtocol) {
                            filteredVideos.add(video);
                        }
                    }
                } catch (Exception e) {
                    Log.v(LOG_TAG, "Error when trying filtering protocol from video url from gio results.");
                }
            }
        }

        return filteredVideos;
    }

    /**
     * playerDate is in seconds here. For old GIO results, a video is kept when one of its ranges
     * covers playerDate or is the 0-to-0 range that means no restriction. Across all videos, the
     * latest-ending past range and the earliest-starting future range are remembered to explain an
     * empty result.
     */
    protected static List<Video> filterValidPlageOuverture(List<Video> listVideo, long playerDate, boolean isResutInNewGio) throws FtvPlayerException {

        if (listVideo == null || listVideo.isEmpty()) {
            throw new FtvPlayerException(FtvPlayerError.GioSelectEmptyError, null);
        } else {
            if (isResutInNewGio) {
                // GIO 2.0 response is returned as is
                return listVideo;
            }

            // Turns false once any video has a non-empty range list; videos without ranges are
            // never kept by this method.
            boolean withoutPlageOuvertures = true;
            PlageOuverture plageOuvertureBeforePlayerDate = null;
            PlageOuverture plageOuvertureAfterPlayerDate = null;
            List<Video> videoWithOpeningHour = new ArrayList<>();
            for (Video video : listVideo) {
                if (video.getPlageOuvertures() != null && !video.getPlageOuvertures().isEmpty()) {
                    // Find plageOuverture for 'playerDate'
                    for (PlageOuverture plageOuverture : video.getPlageOuvertures()) {
                        if (plageOuverture.getDebut() == 0 && plageOuverture.getFin() == 0) {
                            // Some videos are without plage d'ouverture, they should be play anywhere
                            videoWithOpeningHour.add(video);
                            break;
                        } else if (plageOuverture.getDebut() <= playerDate && playerDate <= plageOuverture.getFin()) {
                            videoWithOpeningHour.add(video);
                            break;
                        } else if (plageOuverture.getFin() < playerDate
                                && (plageOuvertureBeforePlayerDate == null || plageOuverture.getFin() > plageOuvertureBeforePlayerDate.getFin())) {
                            // find video plageOuverture before playerDate
                            plageOuvertureBeforePlayerDate = plageOuverture;
                        } else if (plageOuverture.getDebut() > playerDate
                                && (plageOuvertureAfterPlayerDate == null || plageOuverture.getDebut() < plageOuvertureAfterPlayerDate.getDebut())) {
                            // find video plageOuverture after playerDate
                            plageOuvertureAfterPlayerDate = plageOuverture;
                        }
                    }
                    withoutPlageOuvertures = false;
                }
            }

            // When no video is kept, a past range takes priority over a future one, so content
            // that has ended and will come back is reported as no more available.
            if (!withoutPlageOuvertures) {
                // Check if one of Video is valid
                if (videoWithOpeningHour.isEmpty()) {
                    if (plageOuvertureBeforePlayerDate != null) {
                        // Sujet is out of rights
                        if (plageOuvertureBeforePlayerDate.isDirect()) {
                            // fin is in seconds and is multiplied by 1000 for Date, whose toString
                            // uses the default time zone.
                            throw new FtvPlayerException(FtvPlayerError.GioSelectLiveNoMoreAvailableError, null, new Date(plageOuvertureBeforePlayerDate.getFin() * 1000).toString());
                        }
                        throw new FtvPlayerException(FtvPlayerError.GioSelectReplayNoMoreAvailableError, null, new Date(plageOuvertureBeforePlayerDate.getFin() * 1000).toString());

                    } else if (plageOuvertureAfterPlayerDate != null) {
                        // Sujet is not yet available
                        if (plageOuvertureAfterPlayerDate.isDirect()) {
                            // The error gets a relative wait text, such as "2 jours, 3 heures, 5
                            // minutes", from playerDate to the start of the range.
                            throw new FtvPlayerException(FtvPlayerError.GioSelectLiveNotYetAvailableError, new String[]{getWhenTextFromTimestamp(playerDate, plageOuvertureAfterPlayerDate.getDebut())});
                        }
                        throw new FtvPlayerException(FtvPlayerError.GioSelectReplayNotYetAvailableError, new String[]{getWhenTextFromTimestamp(playerDate, plageOuvertureAfterPlayerDate.getDebut())});

                    }
                    // Unkwon case
                    throw new FtvPlayerException(FtvPlayerError.GioSelectUnknowError, null, "Pas de plage d'ouverture valide.");
                } else {
                    return videoWithOpeningHour;
                }
            } else {
                // All videos are without plageOuverture
                throw new FtvPlayerException(FtvPlayerError.GioSelectEmptyError, null);
            }
        }
    }

    /**
     * Skips videos with a null format or a negative weight, and groups the rest by weight in a
     * reverse-sorted TreeMap. Flattening it puts higher weights first while equal weights keep
     * input order, e.g. weights 3, 1, 3 for v1, v2, v3 give v1, v3, v2. The method never returns
     * an empty list.
     */
    protected static List<Video> filterAndReorderByCompatibleFormat(List<Video> videos,
                                                                    RendererType type) throws FtvPlayerException {
        if (videos == null) {
            throw new FtvPlayerException(FtvPlayerError.GioSelectFormatNotCompatibleError, null, "videos list is null");
        }

        Log.v(LOG_TAG, "ReorderVideosByCompatibleFormat, input videos count: " + videos.size() + " (rendererType:" + type + ")");

        // Order by weight format with incompatible format excluded
        TreeMap<Integer, List<Video>> videoMap = new TreeMap(Collections.reverseOrder());
        for (Video video : videos) {
            if (video.getFormat() == null) {
                continue;
            }

            int weight = VideoFormat.getFormatWeight(type, video.getFormat());
            if (weight > -1) { // filter incompatible format
                if (videoMap.containsKey(weight)) {
                    videoMap.get(weight).add(video);
                } else {
                    List<Video> videoList = new ArrayList<>();
                    videoList.add(video);
                    videoMap.put(weight, videoList);
                }
            }
        }

        if (videoMap.size() > 0) {
            // Flat videos list to return
            List<Video> orderedVideos = treeMapToVideosList(videoMap);
            return orderedVideos;
        } else {
            return throwErrorWithFoundFormats(videos);
        }
    }

    /**
     * Always throws; the message lists every format, null ones included, each followed by ", ".
     */
    private static List<Video> throwErrorWithFoundFormats(List<Video> videos) throws FtvPlayerException {
        String formatList = "";
        for (Video video : videos) {
            formatList += video.getFormat() + ", ";
        }
        throw new FtvPlayerException(FtvPlayerError.GioSelectFormatNotCompatibleError, null, "Found format : " + formatList);
    }

    @NonNull
    private static List<Video> treeMapToVideosList(TreeMap<Integer, List<Video>> videoMap) {
        List<Video> orderedVideos = new ArrayList<>();
        for (Integer weight : videoMap.keySet()) {
            orderedVideos.addAll(videoMap.get(weight));
        }
        return orderedVideos;
    }

    /**
     * A single video is returned as is, whatever its geoblock list. Otherwise videos whose
     * geoblock list contains the code in upper or lower case are kept, and if there are none, the
     * videos with no geoblock list are returned instead. A video whose list lacks the code lands
     * in neither group, so the result can be empty.
     */
    protected static List<Video> filterStricterGeoBlock(String code, List<Video> listVideo) {

        List<Video> videos = new ArrayList<>();
        if (listVideo != null && !listVideo.isEmpty()) {
            if (listVideo.size() == 1) {
                Log.v(LOG_TAG, "No Filter Videos Geo Blocage, only one detected flux : " + listVideo.get(0).getUrl());
                videos.add(listVideo.get(0));
            } else {
                Log.v(LOG_TAG, "Filter Videos Geo Blocage country code : " + code);
                List<Video> videosWithGeoCode = new ArrayList<>();
                List<Video> videosWithoutGeoCode = new ArrayList<>();
                for (Video video : listVideo) {
                    if (video.getGeoblocage() != null) {
                        if (code != null && (video.getGeoblocage().contains(code.toUpperCase(Locale.getDefault()))
                                || video.getGeoblocage().contains(code.toLowerCase(Locale.getDefault()))
                        )) {
                            videosWithGeoCode.add(video);
                        }
                    } else {
                        videosWithoutGeoCode.add(video);
                    }
                }
                if (!videosWithGeoCode.isEmpty()) {
                    Log.v(LOG_TAG, "Number of valid video by geocode : " + videosWithGeoCode.size());
                    videos.addAll(videosWithGeoCode);
                } else {
                    Log.v(LOG_TAG, "Number of valid video with geocode null : " + videosWithoutGeoCode.size());
                    videos.addAll(videosWithoutGeoCode);
                }
            }
        }

        return videos;
    }

    /**
     * Only the first video is checked, and only when both the code and its geoblock list are
     * non-null; an empty or null list returns null. If the code is missing from that list, it
     * throws the not-yet-available error when a source video allowed in the country has a future
     * range, and the plain geoblock error otherwise.
     */
    protected static Video verifyGeoBlock(List<Video> videos, String code, long primeTimeSeconds, List<Video> srcList) throws FtvPlayerException {

        Log.v(LOG_TAG, "ValidVideoGeoCoded, test video.geoblocage");
        Video selectedVideo = null;
        Date dateNoGeoCodes = null;
        if (videos != null && videos.size() != 0) {
            // took first video
            selectedVideo = videos.get(0);
            if (selectedVideo != null && code != null && selectedVideo.getGeoblocage() != null && (!selectedVideo.getGeoblocage().contains(code.toUpperCase(Locale.getDefault()))
                    && !selectedVideo.getGeoblocage().contains(code.toLowerCase(Locale.getDefault()))
            )) {
                // no valid video by geoblocage, have to determine if we can tell user when the sujet will be available
                for (Video video : srcList) {
                    // Videos without opening ranges are skipped. Later videos overwrite the
                    // date, so the last match wins.
                    if (video.getPlageOuvertures() != null && (video.getGeoblocage() == null
                            || (video.getGeoblocage().contains(code.toUpperCase(Locale.getDefault()))
                            || video.getGeoblocage().contains(code.toLowerCase(Locale.getDefault()))
                    ))) {
                        // only compared to prime time
                        for (PlageOuverture plage : video.getPlageOuvertures()) {
                            // Takes the first range in list order that starts after
                            // primeTimeSeconds, which need not be the earliest such range.
                            if (plage.getDebut() > primeTimeSeconds) {
                                dateNoGeoCodes = new Date(plage.getDebut() * 1000);
                                break;
                            }
                        }
                    }
                }
                if (dateNoGeoCodes != null) {
                    // debut was multiplied by 1000 for the Date, so getTime() / 1000 gives back
                    // the same seconds for the wait text.
                    throw new FtvPlayerException(FtvPlayerError.GioSelectGeoBlockNotYetAvailableError, new String[]{code, getWhenTextFromTimestamp(primeTimeSeconds, dateNoGeoCodes.getTime() / 1000)}, "Country code : " + code, "Plage d'ouverture: " + dateNoGeoCodes.toString());

                } else {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectGeoBlockError, new String[]{code}, "Country code : " + code, "Pas de plage d'ouverture");
                }
            }
        }
        return selectedVideo;
    }

    /**
     * Both timestamps are in seconds, and the difference is split into whole days, hours and
     * minutes with leftover seconds dropped. For example, 93900 gives 1 day, then 7500 gives 2
     * hours, then 300 gives 5 minutes: "1 jour, 2 heures, 5 minutes". A zero hour or minute is
     * still written once a larger unit is present, so 86700 gives "1 jour, 0 heure, 5 minutes".
     */
    private static String getWhenTextFromTimestamp(long fromTimestamp, long toTimestamp) {
        String whentext = "";
        long diffTimestamp = toTimestamp - fromTimestamp;
        long nbDays = diffTimestamp / (3600 * 24);
        long nbHours = (diffTimestamp - nbDays * 3600 * 24) / 3600;
        long nbMinutes = (diffTimestamp - (nbDays * 24 + nbHours) * 3600) / 60;
        if (nbDays > 1) {
            whentext += nbDays + " jours, ";
        } else if (nbDays == 1) {
            whentext += "1 jour, ";
        }
        if ((nbHours == 0 && !whentext.isEmpty()) || nbHours == 1) {
            whentext += nbHours + " heure, ";
        } else if (nbHours > 0) {
            whentext += nbHours + " heures, ";
        }
        if ((nbMinutes == 0 && !whentext.isEmpty()) || nbMinutes == 1) {
            whentext += nbMinutes + " minute";
        } else if (nbMinutes > 0) {
            whentext += nbMinutes + " minutes";
        }

        // Any difference under 60 seconds, negative ones included, leaves every unit at zero or
        // below, so nothing is written.
        if (whentext.isEmpty()) {
            whentext += "un instant";
        }

        return whentext;
    }
}
