package fr.telrobex.player.core.video.player.exo;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HLS: the duration is the sum of the segment durations of the media playlist (the first variant's
 * for a master playlist). A playlist without #EXT-X-ENDLIST is live.
 */
public class HlsRendererBuilder extends AsyncRendererBuilder {

    /**
     * Takes the first URI line after a #EXT-X-STREAM-INF tag, so only the first variant is read.
     */
    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF:.*\\r?\\n\\s*(\\S+)");
    /**
     * Only the number before the comma of each #EXTINF is read.
     */
    private static final Pattern SEGMENT_DURATION = Pattern.compile("#EXTINF:([\\d.]+)");

    private final String mUserAgent;
    private final String mUrl;

    /**
     * The start bitrates pick the first variant a decoding player loads; the stand-in renderers
     * load no media, so they are not used.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url, int adaptiveStartBitrate, int adaptiveStartBitrateWifi) {
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    protected long loadDurationUs() throws IOException {
        String playlist = readText(mUrl, mUserAgent);
        Matcher variant = VARIANT.matcher(playlist);
        // A relative variant URI resolves against the master playlist's URL.
        if (variant.find()) {
            // The variants have the same segments at other bitrates.
            playlist = readText(new URL(new URL(mUrl), variant.group(1)).toString(), mUserAgent);
        }
        // Without ENDLIST the playlist can still grow, so no total is given even for the segments
        // already listed.
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        double durationSec = 0;
        Matcher segmentDuration = SEGMENT_DURATION.matcher(playlist);
        while (segmentDuration.find()) {
            durationSec += Double.parseDouble(segmentDuration.group(1));
        }
        // For example, segments of 10, 10 and 4.5 s give 24.5 s, which is 24 500 000 µs.
        return (long) (durationSec * 1000000);
    }
}
