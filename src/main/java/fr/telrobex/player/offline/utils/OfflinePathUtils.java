/*
 * Builds every path of an offline video from one root plus a per-video directory. Disc storage and
 * the local server therefore share the same layout: content, state, date, image, offline.m3u8,
 * playlist and segments/<index>. Type picks the root: the configured storage path for Disc, or the
 * server root for Server.
 */
package fr.telrobex.player.offline.utils;

import fr.telrobex.player.offline.config.OfflineConfig;
import fr.telrobex.player.offline.server.OfflineServer;

import java.io.File;

public abstract class OfflinePathUtils {

    /**
     * Replaces "@" in video IDs when forming directory names, so "abc@def" becomes "abc.at.def".
     */
    public static final String AT_REPLACE_PATTERN = ".at.";

    public enum Type {
        Disc,
        Server
    }

    public static String getContentPath(OfflineConfig offlineConfig, String videoId) {
        return getVideoDirPath(offlineConfig, Type.Disc, videoId) + File.separator + "content";
    }

    public static String getStatePath(OfflineConfig offlineConfig, String videoId) {
        return getVideoDirPath(offlineConfig, Type.Disc, videoId) + File.separator + "state";
    }

    public static String getDatePath(OfflineConfig offlineConfig, String videoId) {
        return getVideoDirPath(offlineConfig, Type.Disc, videoId) + File.separator + "date";
    }

    public static String getOfflineVideoImagePath(OfflineConfig offlineConfig, String videoId) {
        return getVideoDirPath(offlineConfig, Type.Disc, videoId) + File.separator + "image";
    }

    public static String getOfflineVideoPath(OfflineConfig offlineConfig, Type type, String videoId) {
        return getVideoDirPath(offlineConfig, type, videoId) + File.separator + "offline.m3u8";
    }

    public static String getOfflineSegmentPlaylistPath(OfflineConfig offlineConfig, Type type, String videoId) {
        return getVideoDirPath(offlineConfig, type, videoId) + File.separator + "playlist";
    }

    public static String getSegmentFilePath(OfflineConfig offlineConfig, Type type, String videoId, int segmentIndex) {
        // Segment files are named by their bare index with no extension: index 7 gives
        // <videoDir>/segments/7.
        return getVideoDirPath(offlineConfig, type, videoId) + File.separator + "segments" + File.separator + segmentIndex;
    }

    /**
     * A null videoId throws NullPointerException at replace.
     */
    public static String getVideoDirPath(OfflineConfig offlineConfig, Type type, String videoId) {
        return getRootPath(offlineConfig, type) + File.separator + videoId.replace("@", AT_REPLACE_PATTERN);
    }

    /**
     * The default branch runs only for a value other than Disc or Server. A null type throws
     * NullPointerException at the switch.
     */
    public static String getRootPath(OfflineConfig offlineConfig, Type type) {
        switch (type) {
            case Disc:
                return offlineConfig.getStoragePath();
            case Server:
                return OfflineServer.getServerRootPath();
            default:
                return "";
        }
    }


}
