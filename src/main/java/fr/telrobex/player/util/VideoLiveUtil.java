package fr.telrobex.player.util;

import fr.telrobex.player.webservice.model.gio.PlageOuverture;
import fr.telrobex.player.webservice.model.gio.Video;

/**
 * Gather information about live video configuration.
 */
public abstract class VideoLiveUtil {

    public final static String PATTERN_LIVE_FTVINFO = "ftveninfo-lh.akamaihd.net/i/";
    public final static String PATTERN_LIVE_TELROBEX_SIMULCAST = "live.telrobex.fr/simulcast/";
    public final static String PATTERN_LIVE_ZOUZOUS_WEBTV = "/zouzous_tv";

    /**
     * Plain substring checks, so these patterns may match anywhere in the URL.
     */
    private static final String[] URL_DOMAINS_LIVE_PATTERNS = { PATTERN_LIVE_TELROBEX_SIMULCAST,
            PATTERN_LIVE_FTVINFO, PATTERN_LIVE_ZOUZOUS_WEBTV };

    /**
     * Verify if the media URL contains specific patterns indicating it is an
     * live.
     *
     * @param _mediaUrl The media URL.
     */
    public static boolean isVideoLiveFromPath(String _mediaUrl) {

        boolean isLive = false;
        if (!android.text.TextUtils.isEmpty(_mediaUrl)) {
            for (String pattern : URL_DOMAINS_LIVE_PATTERNS) {
                if (_mediaUrl.contains(pattern)) {
                    isLive = true;
                    break;
                }
            }
        }
        return isLive;
    }

    /**
     * Try to get the live status of a Video coming from GIO.
     * @param video Video GIO container
     */
    public static boolean isVideoLiveFromGio(Video video) {
        boolean isLive = false;

        // Get live status from URL heuristic
        if (video != null) {
            // The URL check wins; the opening-range flag is only read when the URL is empty or
            // does not match.
            if (!android.text.TextUtils.isEmpty(video.getUrl()) &&
                    VideoLiveUtil.isVideoLiveFromPath(video.getUrl())) {
                isLive = true;

                // Get live status from flag lineUp
            } else if (video.getPlageOuvertures() != null && video.getPlageOuvertures().size() > 0) {
                // Only the first opening range is read; the others are ignored.
                PlageOuverture p = video.getPlageOuvertures().get(0);
                isLive = p.isDirect();
            }
        }

        return isLive;
    }


}
