/*
 * Formatters and lookups for Video objects that return null instead of throwing when input is
 * missing or malformed. They cover the title, a season/episode label built with String.format from
 * a caller or resource format, a French broadcast-date label, the hero name, and lookup by
 * identity in a list.
 */
package fr.telrobex.ludo.util;

import fr.telrobex.jeunesse.core.model.Video;
import fr.telrobex.ludo.LudoApplication;
import fr.telrobex.ludo.R;
import fr.telrobex.player.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VideoUtils {

    private VideoUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    public static String getVideoTitle(Video video) {
        return video == null ? null : video.title;
    }

    /**
     * Uses the resource format string.
     */
    public static String getVideoSeason(Video video) {
        return getVideoSeason(video, getFormatFromResources());
    }

    /**
     * Null when the video is null or when season or episode is not positive. For example, season 2
     * and episode 5 with the format "S%d E%d" give "S2 E5".
     */
    public static String getVideoSeason(Video video, String videoTitleFormat) {
        return video == null ? null
                : video.season > 0 && video.episode > 0 ?
                processSeasonFormat(getFormat(videoTitleFormat), video) : null;
    }


    /**
     * A null format falls back to the resource string, which is read again on every call.
     */
    private static String getFormat(String videoTitleFormat) {
        return videoTitleFormat != null ? videoTitleFormat : getFormatFromResources();
    }

    /**
     * Null when no application context is available. String.format then throws on the null format,
     * and processSeasonFormat turns that into null.
     */
    private static String getFormatFromResources() {
        return LudoApplication.getContext() != null
                ? LudoApplication.getContext().getString(R.string.video_title_format) : null;
    }

    /**
     * Any formatting failure, such as a null format, a bad pattern or mismatched arguments, yields
     * null.
     */
    private static String processSeasonFormat(String videoTitleFormat, Video video) {
        try {
            return String.format(videoTitleFormat, video.season, video.episode);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Parses diffusionDate as a timestamp with a numeric zone such as "+0100" and renders only
     * day/month in the default time zone, prefixed with "Diffusé le ". A null video or an
     * unparsable string is caught and gives null.
     */
    public static String getVideoDate(Video video) {
        try {
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE);
            final Date dt = spf.parse(video.diffusionDate);
            spf = new SimpleDateFormat("dd/MM", Locale.FRANCE);
            return "Diffusé le " + spf.format(dt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the video or its hero is null, or when TextUtils.isEmpty reports the name empty.
     */
    public static String getHeroName(Video video) {
        return video == null ? null : video.hero != null && !TextUtils.isEmpty(video.hero.name)
                ? video.hero.name : null;
    }

    /**
     * Position of the first video whose identity equals videoId, or -1 for a null list or no
     * match; "v3" in [v1, v2, v3] gives 2.
     */
    public static int getVideoIndexById(String videoId, List<Video> videos) {
        int index = 0;
        if (videos == null) {
            return -1;
        }
        for (Video video : videos) {
            if (video.identity.equals(videoId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Same match rule as getVideoIndexById, but returns the Video itself or null.
     */
    public static Video getVideoById(String videoId, List<Video> videos) {
        if (videos == null) {
            return null;
        }
        for (Video video : videos) {
            if (video.identity.equals(videoId)) {
                return video;
            }
        }
        return null;
    }
}
