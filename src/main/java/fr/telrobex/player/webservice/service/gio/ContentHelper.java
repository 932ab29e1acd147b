package fr.telrobex.player.webservice.service.gio;

import android.support.annotation.Nullable;

import fr.telrobex.player.util.TextUtils;

public abstract class ContentHelper {
    private static final String LOG_TAG = ContentHelper.class.getSimpleName();
    private static final String VIDEO_ID_SEPARATOR = "@";

    /**
     * Extract diffusionId from a diffusionId@catalog {@link String}
     *
     * @param videoId videoId we want to extract diffusionId
     * @return diffusionId
     */
    @Nullable
    public static String extractDiffusionId(String videoId) {
        // Null or empty input yields null rather than an empty string, so callers must null-check.
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        // Only the first "@" splits; "123@cat@x" gives diffusion id "123" here and catalog "cat@x"
        // in extractCatalog.
        int separatorIndex = videoId.indexOf(VIDEO_ID_SEPARATOR);
        if (separatorIndex == -1) {
            // With no separator the whole string is taken as the diffusion id, e.g. "123" gives
            // "123".
            return videoId;
        } else {
            return videoId.substring(0, separatorIndex);
        }
    }

    /**
     * Extract catalog from a diffusionId@catalog {@link String}
     *
     * @param videoId videoId we want to extract catalog
     * @return catalog
     */
    @Nullable
    public static String extractCatalog(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        int separatorIndex = videoId.indexOf(VIDEO_ID_SEPARATOR);
        if (separatorIndex == -1) {
            // No separator means no catalog, so "123" yields null while extractDiffusionId("123")
            // yields "123".
            return null;
        } else {
            // A trailing separator gives an empty catalog: "123@" yields "", not null.
            return videoId.substring(separatorIndex + 1, videoId.length());
        }
    }
}
