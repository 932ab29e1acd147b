package fr.telrobex.player.core.video.player.exo;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DASH: the duration is the manifest's mediaPresentationDuration. A dynamic manifest, or one
 * without that duration, is live.
 */
public class DashRendererBuilder extends AsyncRendererBuilder {

    /**
     * Only hours, minutes and seconds right after "PT" are matched. A duration with days does not
     * match, so that manifest counts as live.
     */
    private static final Pattern DURATION = Pattern.compile("mediaPresentationDuration=\"PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?\"");

    private final String mUserAgent;
    private final String mUrl;

    /**
     * @param drmCallback license requests for protected content; the stand-in renderers decode
     *                    nothing, so it is not used
     */
    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    protected long loadDurationUs() throws IOException {
        String manifest = readText(mUrl, mUserAgent);
        Matcher duration = DURATION.matcher(manifest);
        // Checked before the duration: a dynamic manifest is live even when it states one.
        if (manifest.contains("type=\"dynamic\"") || !duration.find()) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        // For example, PT1H2M3.5S gives 3600 + 120 + 3.5 = 3723.5 s, which is 3 723 500 000 µs.
        double durationSec = 3600 * seconds(duration.group(1)) + 60 * seconds(duration.group(2)) + seconds(duration.group(3));
        return (long) (durationSec * 1000000);
    }

    /**
     * A missing part counts as 0.
     */
    private static double seconds(String value) {
        return value == null ? 0 : Double.parseDouble(value);
    }
}
