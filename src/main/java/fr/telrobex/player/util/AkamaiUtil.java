/*
 * When the configuration selects Akamai staging, rewrites a video's URL in place with replaceAll,
 * swapping the production akamaihd domain for the staging one. Empty URLs and the non-staging case
 * leave the video unchanged.
 */
package fr.telrobex.player.util;

import android.text.TextUtils;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.webservice.model.gio.Video;

public class AkamaiUtil {

    private static final String AKAMAIHD_DOMAIN = ".akamaihd.net";
    private static final String AKAMAIHD_STAGING_DOMAIN = ".akamaihd-staging.net";

    private AkamaiUtil() {
    }

    public static void checkAndSetAkamaiStaging(Video video) {
        if (FtvPlayerConfiguration.getInstance().isAkamaiStagingSelected()) {
            String videoUrl = video.getUrl();
            if (!TextUtils.isEmpty(videoUrl)) {
                videoUrl = videoUrl.replaceAll(AKAMAIHD_DOMAIN, AKAMAIHD_STAGING_DOMAIN);
                video.setUrl(videoUrl);
            }
        }
    }
}
